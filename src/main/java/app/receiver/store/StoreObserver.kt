/*
 * Declares an interface that declares no members.
 */
package app.receiver.store

interface StoreObserver
