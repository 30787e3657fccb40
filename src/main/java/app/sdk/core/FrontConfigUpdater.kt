/*
 * Makes FrontConfigUpdater another name for ConfigDownloader in this package.
 */
package app.sdk.core

typealias FrontConfigUpdater = ConfigDownloader
