/*
 * Declares an interface that has no members.
 */
package app.receiver.store

interface StoreHook
