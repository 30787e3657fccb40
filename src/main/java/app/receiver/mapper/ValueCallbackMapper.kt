/*
 * The core task mapper, under the name TaskMapperRegistry extends.
 */
package app.receiver.mapper

typealias ValueCallbackMapper<I, O> = app.sdk.core.domain.mapping.TaskMapper<I, O>
