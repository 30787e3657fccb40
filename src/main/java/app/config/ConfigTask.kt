/*
 * Makes ConfigTask here another name for the model's ConfigTask, the same type.
 */
package app.config

typealias ConfigTask = app.config.model.ConfigTask
