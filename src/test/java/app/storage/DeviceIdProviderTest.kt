package app.storage

import app.command.SaveDeviceIdTimeCommand
import app.device.ServiceLocator
import app.sdk.core.DataCollector
import app.util.updateDeviceIdTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceIdProviderTest {

    /** "<time>_" and 8 of 62 letters and digits, made once and kept; an empty stored value
     * counts as none. The time is the container's clock, which also stores the boot time. */
    @Test
    fun theDeviceIdIsMadeOnceAndReachedByEveryCaller() {
        val store = ServiceLocator.getKeyValueStore()
        store.putString("DEVICE_ID_TIME", "")
        val before = System.currentTimeMillis()
        val id = DataCollector.getDeviceId()
        assertTrue(id, Regex("\\d+_[0-9A-Za-z]{8}").matches(id))
        assertTrue(id, id.substringBefore('_').toLong() in before..System.currentTimeMillis())
        assertEquals(id, ServiceLocator.getDeviceIdProvider().getDeviceId())
        assertEquals(id, store.getString("DEVICE_ID_TIME", null))
        val clock = ServiceLocator.getDateTimeRepository()
        clock.storeBootTime()
        assertEquals(clock.bootTime, store.getLong("device_boot_time", -1))

        SaveDeviceIdTimeCommand("1_abcdefgh").run()
        assertEquals("1_abcdefgh", DataCollector.getDeviceId())
        DataCollector.instance.updateDeviceIdTime("2_ABCDEFGH")
        assertEquals("2_ABCDEFGH", DataCollector.getDeviceId())
    }
}
