/*
 * Router names Cicerone's Router, so callers depend only on this package's name.
 */
package navigation

typealias Router = com.github.terrakok.cicerone.Router
