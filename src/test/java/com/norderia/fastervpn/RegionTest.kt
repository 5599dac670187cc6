/*
 * Exercises the region picker reached from MainActivity. open() builds MainActivity, clicks its
 * proxy row, builds RegionActivity from the recorded start-for-result request, then waits for the
 * list adapter, which is filled off the main thread. Tests read the groups as Country objects,
 * click group and child views, and check what lands in keyStorage. returnToMain hands the result
 * back so that MainActivity's server title can be checked.
 */
package com.norderia.fastervpn

import android.app.Activity
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import com.norderia.fastervpn.model.Country
import com.norderia.fastervpn.repository.DefaultDataRepository
import com.norderia.fastervpn.screens.main.MainActivity
import com.norderia.fastervpn.screens.region.RegionActivity
import com.norderia.fastervpn.utils.ad.AdHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegionTest {
    private lateinit var main: MainActivity
    private lateinit var region: RegionActivity

    /**
     * The saved country must be in keyStorage before MainActivity is built; the default null
     * clears any earlier value.
     */
    private fun open(savedCountry: Country? = null) {
        keyStorage.country = savedCountry
        main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, true)).setup().get()
        main.findViewById<View>(R.id.llProxy).performClick()
        // Peeked rather than taken, so that returnToMain can still pull the same request later.
        val intent = shadowOf(main).peekNextStartedActivityForResult().intent
        region = Robolectric.buildActivity(RegionActivity::class.java, intent).setup().get()
        idleUntil { list().expandableListAdapter != null }
    }

    /**
     * Group indexes follow the adapter's order; in these tests index 0 is Smart, 1 is Germany and
     * 4 is United States.
     */
    private fun countries() = (0 until list().expandableListAdapter.groupCount).map { list().expandableListAdapter.getGroup(it) as Country }

    private fun list() = region.findViewById<ExpandableListView>(R.id.elv)

    /**
     * Builds a fresh group view from the adapter with no convertView, rather than reading one on
     * screen, so clicks reach the listeners the adapter attaches.
     */
    private fun group(position: Int) = list().expandableListAdapter.getGroupView(position, list().isGroupExpanded(position), null, list())

    private fun child(group: Int, position: Int) = list().expandableListAdapter.getChildView(group, position, false, null, list())

    /** Hands RegionActivity's result back to MainActivity, as Android does when it finishes. */
    private fun returnToMain() {
        assertTrue(region.isFinishing)
        val request = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(request.intent, shadowOf(region).resultCode, null)
    }

    private fun title() = main.findViewById<TextView>(R.id.tvServer).text.toString()

    @Test
    fun listsEveryCountryWithItsServersAndTogglesAGroupOnItsArrow() {
        open()
        val adapter = list().expandableListAdapter
        assertEquals(listOf("Smart", "Germany", "Netherlands", "United Kingdom", "United States", "Japan"),
                countries().map { it.name })
        // Smart has no servers, so its arrow is hidden; Germany has SERVERS_PER_COUNTRY children
        // and starts expanded.
        assertEquals(0, adapter.getChildrenCount(0))
        assertEquals(View.GONE, group(0).findViewById<View>(R.id.rlArrow).visibility)
        assertEquals(DefaultDataRepository.SERVERS_PER_COUNTRY, adapter.getChildrenCount(1))
        assertTrue(list().isGroupExpanded(1))

        group(1).findViewById<View>(R.id.ivArrow).performClick()
        assertFalse(list().isGroupExpanded(1))
        group(1).findViewById<View>(R.id.ivArrow).performClick()
        assertTrue(list().isGroupExpanded(1))
    }

    @Test
    fun pickingACountryStoresItAndMainShowsItsTitle() {
        open()
        // Clicking a whole group stores its country and clears any stored server, so the title
        // shows the country name followed by "Smart".
        group(1).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(region).resultCode)
        assertEquals("de", keyStorage.country!!.locale)
        assertNull(keyStorage.server)

        returnToMain()
        assertEquals("Germany - Smart", title())
    }

    @Test
    fun pickingAServerGoesThroughTheRewardAdFirst() {
        open()

        // A server click does not finish the screen at once but goes through the reward ad first,
        // hence the idle before storage is read.
        child(4, 0).performClick()
        assertFalse(region.isFinishing)
        idleFor(100)
        val server = keyStorage.server!!
        assertEquals("us", server.locale)
        // The stored country becomes the "all" entry, the first in the list, while the server
        // keeps its own locale.
        assertEquals("all", keyStorage.country!!.locale)

        returnToMain()
        assertEquals("United States - ${server.city} - ${server.id}", title())
    }

    @Test
    fun withoutALoadedRewardAdAServerPickChangesNothing() {
        open()
        // A fresh AdHelper replaces the app's one, so the pick finds no loaded reward ad and ends
        // at the loading toast.
        app.adHelper = AdHelper()
        child(1, 0).performClick()
        idleFor(100)

        assertEquals(app.getString(R.string.region_ad_loading), ShadowToast.getTextOfLatestToast())
        assertFalse(region.isFinishing)
        assertNull(keyStorage.server)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(region).resultCode)
    }

    @Test
    fun withNoSavedCountryTheFirstIsSelectedAndStored() {
        open()
        // Only the first entry, Smart with locale "all", is selected, and it is written back to
        // storage.
        assertEquals(listOf(true, false, false, false, false, false), countries().map { it.isSelected })
        assertEquals("all", keyStorage.country!!.locale)
    }

    @Test
    fun theSavedCountryIsSelectedByLocaleAndServerIdsAreUniqueAndFromItsCities() {
        open(Country("Japan", "jp"))
        assertEquals(listOf(false, false, false, false, false, true), countries().map { it.isSelected })

        val servers = countries().flatMap { it.servers }
        assertEquals(servers.size, servers.map { it.id }.toSet().size)
        for (country in countries()) {
            for (server in country.servers) {
                // Server ids carry their city id in the hundreds: a server with id 1203 must
                // belong to a city with id 12 of the same name.
                assertTrue(country.cities.any { it.id == server.id / 100 && it.name == server.city })
            }
        }
    }
}
