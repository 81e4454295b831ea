/*
 * An empty class with no fields or methods.
 */
package events

class PlayerUpdate
