/*
 * Shows the coffees offered for one object in a RecyclerView and opens either the parameters
 * screen or the brewing screen for a chosen item. CoffeeListViewModel supplies the list, which is
 * copied into the list the adapter holds. It also supplies status codes, three of which produce a
 * fixed message dialog. Every route to the brewing screen uses the same default parameters.
 */
package pl.cysavo.pda.android.alttaxishared.activities

import app.adapter.CoffeeRecyclerAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.rental.ui.ObjectActivity
import databinding.RecyclerListBinding
import dialogs.DialogHelper
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeData
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeHelper
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeParameters
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.GetCoffeeMachineStatusResponseParameters
import pl.cysavo.tools.ui.ProgressLayout
import app.async.ItemAdapter
import app.coffee.CoffeeRepository
import app.res.StringIds
import app.res.ViewIds
import app.selneria.viewmodel.CoffeeListViewModel
import app.selneria.viewmodel.CoffeeListViewModelFactory

class CoffeeListActivity: ObjectActivity(), ItemAdapter.ItemListener<CoffeeData?> {
    private var _binding: RecyclerListBinding? = null
    private val binding get() = _binding!!
    /**
     * Nullable and accessed with safe calls, so the observers are only attached once setupContent
     * has built it.
     */
    private var model: CoffeeListViewModel? = null

    /**
     * This same list instance is handed to the adapter. Loads mutate it in place rather than
     * replacing it, so the adapter keeps seeing current data.
     */
    private val coffees = ArrayList<CoffeeData?>()

    override fun clearCounters() {
        super.clearCounters()
        refresh()
    }

    override fun setupContent(savedInstanceState: Bundle?) {
        super.setupContent(savedInstanceState)

        _binding = RecyclerListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbarNoDrawer(
            ViewIds.PAYMENT_TOOLBAR_ID,
            getString(StringIds.header_coffee),
            null,
            primaryIconRes,
            false,
            null
        ) { v -> onBackClicked(v) }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // The activity acts as the item listener, receiving onItemAction and onSelectionChanged.
        binding.recyclerView.adapter = CoffeeRecyclerAdapter(this, coffees, this)

        model = ViewModelProvider(this, CoffeeListViewModelFactory(CoffeeRepository(null, null, null))).get(CoffeeListViewModel::class.java)
        model?.coffeeList?.observe(this) { coffeeList -> onCoffeesLoaded(coffeeList) }

        // The status value comes from the model's progress and is read as a machine status or
        // error code.
        model?.progress?.observe(this) { status -> onStatusChanged(status) }

    }

    override fun getProgressLayout(): ProgressLayout {
        return binding.progressLayout
    }

    override fun canUndo(): Boolean {
        return false
    }

    /**
     * Action 2 opens brewing with default parameters. Action 1 opens CoffeeParamsActivity for the
     * item's CoffeeType. Other actions are ignored.
     */
    override fun onItemAction(holder: ItemAdapter.ItemViewHolder<CoffeeData?>, item: CoffeeData?, action: Int) {
        when(action) {
            2 -> { openGeneration(item) }
            1 -> { CoffeeActivity.Companion.start(this, CoffeeParamsActivity::class.java, objectId, item!!.CoffeeType) }
            else -> {}
        }
    }

    private fun onStatusChanged(error: Int?) {

        // One shared callback that does nothing, so every dialog here only informs.
        val cb = object: DialogHelper.DialogCallback {
            override fun onConfirm() {}
            override fun onCancel() {}
        }

        // Null or any code other than Error, Busy or NoBeaconFound shows nothing.
        if(error != null && error == GetCoffeeMachineStatusResponseParameters.Statuses.Error.value) {

            DialogHelper.showSimpleDialog(this, "B\u0142\u0105d urz\u0105dzenia przygotowuj\u0105cego kaw\u0119. Zapytaj obs\u0142ug\u0119 o szczeg\u00f3\u0142y.", "OK", cb)

        } else if(error != null && error == GetCoffeeMachineStatusResponseParameters.Statuses.Busy.value) {

            DialogHelper.showSimpleDialog(this, "Urz\u0105dzenie jest w trakcie przygotowania kawy.", "OK", cb)

        } else if(error != null && error == CoffeeHelper.ErrorCodes.NoBeaconFound.value) {

            DialogHelper.showSimpleDialog(this, "Jeste\u015b za daleko od urz\u0105dzenia..", "OK", cb)

        }
    }

    /**
     * A selection change has the same effect as action 2.
     */
    override fun onSelectionChanged(holder: ItemAdapter.ItemViewHolder<CoffeeData?>, newItem: CoffeeData?, oldItem: CoffeeData?) {
        openGeneration(newItem)
    }

    override fun onItemRemoved(holder: ItemAdapter.ItemViewHolder<CoffeeData?>, item: CoffeeData?, elapsed: Int) {
    }

    override fun onItemReplaced(newItem: CoffeeData?, oldItem: CoffeeData?) {
    }

    /**
     * Clear then addAll swaps the whole content, and notifyDataSetChanged redraws every row.
     */
    private fun onCoffeesLoaded(coffeeList: List<CoffeeData?>) {
        coffees.clear()
        coffees.addAll(coffeeList)
        (binding.recyclerView.adapter as CoffeeRecyclerAdapter).notifyDataSetChanged()
    }

    fun refresh() {
        rentStatusView
    }

    private fun openGeneration(item: CoffeeData?) {
        // Defaults passed to brewing: 50 for every ingredient and setting, and 0 for sugar.
        val params = CoffeeParameters()
        params.Volume = 50
        params.Temperature = 50
        params.Milk = 50
        params.Chocolate = 50
        params.Water = 50
        params.Beans = 50
        params.Sugar = 0

        // The object id comes from this activity's own launch extra, with -1 if it is absent.
        CoffeeGenerationActivity.launch(this, intent.getIntExtra("OBJ_ID_KEY", -1), item!!.CoffeeType, params)
    }

    private fun onBackClicked(v: View?) {
        onBackPressed()
    }

    companion object {
        /**
         * Stores the object id under OBJ_ID_KEY, which openGeneration reads back.
         */
        fun launch(fromActivity: Activity, objId: Int) {
            val intent = Intent(fromActivity, CoffeeListActivity::class.java)
            intent.putExtra("OBJ_ID_KEY", objId)
            fromActivity.startActivity(intent)
        }
    }
}
