/*
 * Gives app.broadcast.ReceiverType a name inside the receiver package.
 */
package app.receiver

typealias ReceiverType = app.broadcast.ReceiverType
