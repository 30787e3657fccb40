/*
 * Exposes the one-to-one mapper interface here with both type parameters.
 */
package app.sdk.core.mapper

typealias TaskMapper<I, O> = app.sdk.core.domain.mapping.TaskMapper<I, O>
