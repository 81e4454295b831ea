/*
 * Wraps a set of entries of any type, which may include null.
 */
package config

class ConfigBundle(@JvmField val entries: Set<Any?>)
