package app.sdk.core.domain.telephony

import android.telephony.SubscriptionManager

/**
 * The device's SIM subscriptions, read through the system's SubscriptionManager; null where the
 * system offers none.
 */
class TelephonySubscriptions(val subscriptionManager: SubscriptionManager?)
