/*
 * Whether the network can be reached.
 */
package remote

enum class NetworkStatus { REACHABLE, UNREACHABLE }
