/*
 * Lets the user choose a country or a single server from a list loaded by RegionViewModel and
 * shown in an expandable list with every group expanded. A country pick is saved at once, while a
 * server pick first requires a rewarded ad before it is saved to KeyStorage. Either pick sets
 * RESULT_OK and finishes, while backing out keeps the RESULT_CANCELED set during creation.
 */
package com.norderia.fastervpn.screens.region

import android.app.Activity
import android.os.Bundle
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.norderia.fastervpn.App
import com.norderia.fastervpn.R
import com.norderia.fastervpn.model.Country
import com.norderia.fastervpn.repository.KeyStorage
import com.norderia.fastervpn.screens.base.BaseActivity
import com.norderia.fastervpn.utils.ad.AdHelper
import com.norderia.fastervpn.utils.ad.RewardCallback
import javax.inject.Inject

class RegionActivity : BaseActivity(), ExpandableAdapter.ExpandableListener {
    @Inject
    lateinit var keyStorage: KeyStorage

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var viewModel: RegionViewModel
    /**
     * Assigned when countriesLiveData emits; clickItem and clearSelected both index into it.
     */
    lateinit var countries: List<Country>
    private var adHelper = AdHelper(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_region)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(
            RegionViewModel::class.java
        )
        viewModel.countriesLiveData.observe(this, Observer {
            countries = it
            // A new adapter is built on every emission and each group is then expanded, so the
            // list always opens fully expanded.
            findViewById<ExpandableListView>(R.id.elv).setAdapter(ExpandableAdapter(this, this, it))
            for (i in it.indices) {
                findViewById<ExpandableListView>(R.id.elv).expandGroup(i)
            }
        })

        viewModel.load()

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }

        findViewById<TextView>(R.id.tvTitle).setText(R.string.region_select)

        // Default result, replaced with RESULT_OK only when a selection is made.
        setResult(Activity.RESULT_CANCELED)

    }

    /**
     * Toggles a group from the state the adapter reports: expanded groups collapse and collapsed
     * ones expand.
     */
    override fun expandGroupEvent(groupPosition: Int, isExpanded: Boolean) {
        if (isExpanded) {
            findViewById<ExpandableListView>(R.id.elv).collapseGroup(groupPosition)
        } else {
            findViewById<ExpandableListView>(R.id.elv).expandGroup(groupPosition)
        }
    }

    override fun clickItem(groupPosition: Int, childPosition: Int, isSelected: Boolean) {
        // A childPosition of -1 means the group row itself, the whole country, was clicked.
        if (childPosition != -1) {
            // When showReward returns false, no ad is shown, the selection stays unchanged and a
            // loading toast appears; the selection is saved only inside onReward.
            if (!(applicationContext as App).adHelper.showReward(
                    this,
                    object : RewardCallback {
                        override fun onReward() {
                            clearSelected()
                            countries[groupPosition].servers[childPosition].isSelected = true
                            keyStorage.country = countries[0]
                            keyStorage.server = countries[groupPosition].servers[childPosition]
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                )
            ) {
                Toast.makeText(this, R.string.region_ad_loading, Toast.LENGTH_SHORT).show()
            }

        } else {
            clearSelected()
            countries[groupPosition].isSelected = true
            // Clearing the server marks this as a whole-country choice, so a previously picked
            // server does not linger.
            keyStorage.server = null
            keyStorage.country = countries[groupPosition]
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun clearSelected() {
        for (country in countries) {
            country.isSelected = false
            for (server in country.servers) {
                server.isSelected = false
            }
        }
    }
}
