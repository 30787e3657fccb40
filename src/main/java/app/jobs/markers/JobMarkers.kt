/*
 * Declares an empty Marker type nested inside an otherwise empty interface.
 */
package app.jobs.markers

interface JobMarkers {

    interface Marker
}
