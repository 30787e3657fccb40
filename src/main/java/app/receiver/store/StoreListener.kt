/*
 * Declares an interface with no members at all.
 */
package app.receiver.store

interface StoreListener
