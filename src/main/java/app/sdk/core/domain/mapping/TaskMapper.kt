package app.sdk.core.domain.mapping

/**
 * Maps one value of [I] to one of [O].
 */
interface TaskMapper<in I, out O> {
    fun map(input: I): O
}
