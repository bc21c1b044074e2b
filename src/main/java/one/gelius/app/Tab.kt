/*
 * Tab destinations, whose declaration order fixes each entry's ordinal.
 */
package one.gelius.app

enum class Tab { HOME, DEVICES, MEDIA, CATALOGUE, SETTINGS }
