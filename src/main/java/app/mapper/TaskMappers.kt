/*
 * Short local names for the two mapper interfaces this package implements.
 */
package app.mapper

typealias TaskMapper<I, O> = app.sdk.core.domain.mapping.TaskMapper<I, O>
typealias TaskMapperRegistry<R, M> = app.receiver.mapper.TaskMapperRegistry<R, M>
