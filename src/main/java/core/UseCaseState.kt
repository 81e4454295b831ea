/*
 * Holds a use-case config, which may be null.
 */
package core

class UseCaseState(@JvmField val config: UseCaseConfig?)
