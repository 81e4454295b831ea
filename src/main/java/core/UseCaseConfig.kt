/*
 * An empty class with no fields or methods.
 */
package core

class UseCaseConfig
