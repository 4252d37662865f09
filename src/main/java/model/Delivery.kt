/*
 * The delivery kinds, nested in Delivery; DeliveryTimeInfo gives UNDEFINED no icon and the plain
 * delivery text.
 */
package model

class Delivery {
    enum class DeliveryType { DELIVERY, SELF, RESTAURANT, UNDEFINED }
}
