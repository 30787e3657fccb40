package app.receiver.api

/**
 * Declares no members, so implementing it adds no methods.
 */
interface ReceiverApi {

}
