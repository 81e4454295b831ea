/*
 * WorkScope is another name for the coroutines Job type.
 */
package jobs

typealias WorkScope = kotlinx.coroutines.Job
