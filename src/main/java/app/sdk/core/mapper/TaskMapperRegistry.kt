/*
 * Names app.receiver.mapper.TaskMapperRegistry here and passes both type parameters through.
 */
package app.sdk.core.mapper

typealias TaskMapperRegistry<R, M> = app.receiver.mapper.TaskMapperRegistry<R, M>
