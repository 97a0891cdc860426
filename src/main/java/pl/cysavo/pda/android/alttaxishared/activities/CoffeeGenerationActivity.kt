/*
 * Lets the user buy and brew one chosen coffee on a given object. launch packs the object id,
 * coffee type and parameters into the intent. setupContent builds the view model and observes its
 * coffee data (header, price) and its progress (progress view). Payment options load in
 * onSelneRiaDataReady, and onUnlockRequested records which object was scanned. When clearCounters
 * runs, a delayed call passes the scan, the selected payment and the connection to
 * tryStartBrewing. Back navigation stays blocked until progress falls outside 1..99.
 */
package pl.cysavo.pda.android.alttaxishared.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.lifecycle.ViewModelProvider
import app.async2.DelayedRunner
import databinding.PaymentBinding
import dialogs.DialogHelper
import app.api.SelneRiaEngine
import app.errors.ErrorHelper
import formatting.NumberFormats
import app.beacon.scan.EmailSender
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeData
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeHelper
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeParameters
import pl.cysavo.pda.android.alttaxishared.views.CoffeeProgressView
import pl.cysavo.pda.android.shared.activities.BaseComboActivity
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended
import pl.cysavo.tools.ui.ProgressLayout
import app.coffee.CoffeeRepository
import app.res.StringIds
import app.res.ViewIds
import app.beacons.SessionManager
import app.selneria.viewmodel.CoffeeViewModel
import app.selneria.viewmodel.CoffeeViewModelFactory

class CoffeeGenerationActivity: CoffeeActivity() {

    companion object {
        /**
         * The parameters are read back in tryStartBrewing with getSerializableExtra and cast to
         * CoffeeParameters, so they must travel as a Serializable extra under this exact key.
         */
        fun launch(
            fromActivity: Activity,
            objId: Int,
            coffeeTypeId: Int,
            coffeeParameters: CoffeeParameters
        ) {
            val intent = Intent(fromActivity, CoffeeGenerationActivity::class.java)
            intent.putExtra("OBJ_ID_KEY", objId)
            intent.putExtra("COFFEE_TYPE_KEY", coffeeTypeId)
            intent.putExtra("COFFEE_PARAMETERS_KEY", coffeeParameters)
            fromActivity.startActivity(intent)
        }
    }

    /**
     * Set only in setupContent; binding throws if any view access happens before then.
     */
    private var _binding: PaymentBinding? = null
    private val binding get() = _binding!!

    /**
     * Holds the object id reported by onUnlockRequested until tryStartBrewing consumes it. While
     * it is null, a brew attempt returns without doing anything.
     */
    private var scannedObjId: Int? = null

    private lateinit var model: CoffeeViewModel


    /**
     * Brewing is scheduled 1000 after the counters reset rather than run inline. By the time it
     * runs, binding must already exist, because brewSelectedPayment reads the payment view.
     */
    override fun clearCounters() {
        super.clearCounters()
        CoffeeHelper.setBTData(SessionManager.getInstance().getObj(objectId), rentStatusView)
        DelayedRunner.postDelayedHandler({ brewSelectedPayment() }, 1000)
    }

    override fun getProgressLayout(): ProgressLayout {
        return binding.loadingLayout
    }

    override fun setupContent(savedInstanceState: Bundle?) {
        super.setupContent(savedInstanceState)

        _binding = PaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbarNoDrawer(
            ViewIds.PAYMENT_TOOLBAR_ID,
            getString(StringIds.header_coffee_payment),
            null,
            primaryIconRes,
            false,
            null
        ) { v -> onBackClicked(v) }

        // The repository is built with three nulls. ViewModelProvider scopes the model to this
        // activity.
        model = ViewModelProvider(this, CoffeeViewModelFactory(CoffeeRepository(null, null, null))).get(
            CoffeeViewModel::class.java
        )
        model.coffeeData.observe(this) { coffee -> bindCoffee(coffee) }
        // The type id given here selects what coffeeData emits, which bindCoffee shows.
        model.setCoffeeType(coffeeType)

        model.coffeeProgress.observe(this) { progress -> onProgressUpdate(progress) }

        binding.confirmButton.setOnClickListener { v -> onConfirmClicked(v) }
        binding.coffeeProgressView.setOnClickListener { v -> onHelpClicked(v) }
        // Confirming on the progress view clears the model's progress before finishing, the same
        // steps as onConfirmClicked at 100.
        binding.coffeeProgressView.setOnConfirmedListener(object : CoffeeProgressView.OnConfirmedListener {
            override fun onConfirmed() {
                model.resetProgress()
                supportFinishAfterTransition()
            }
        })
        // Ticking the box marks the model busy. onConfirmClicked always unticks it, which sets
        // busy back to false through this listener.
        binding.checkBox.setOnCheckedChangeListener { buttonView, isChecked -> onToggleChanged(buttonView, isChecked) }
    }

    override fun shouldShowFeedback(): Boolean { return true }

    override fun onUnlockRequested(obj: ClientObjDataExtended) {
        scannedObjId = obj.ObjId
    }

    private fun brewSelectedPayment() {
        tryStartBrewing(scannedObjId, binding.paymentSelectionView.selectedPaymentData, rentStatusView)
    }

    /**
     * Logs which inputs are present, then brews only when all four are present and the scanned id
     * equals objectId. For example, a scan of 7 on object 7 shows the spinner and calls makeCoffee
     * with the payment's PaymentId. A scan of 8 shows the too-far dialog instead.
     */
    fun tryStartBrewing(scannedObjId: Int?, clientPaymentData: ClientPaymentData?, connection: BaseComboActivity.CarControlConnection?) {

        val msg = String.format("scannedObjId: %s, clientPaymentData != null: %s, connection.service != null: %s, objid: %s ",
            scannedObjId,
            clientPaymentData != null,
            connection != null && connection.service != null,
            objectId)

        EmailSender.logInfo(msg)

        // This early return skips the reset at the end, so a recorded scan survives a call made
        // while payment or connection is still missing.
        if(scannedObjId == null || clientPaymentData == null || connection == null || connection.service == null)
            return

        if(scannedObjId == objectId) {
            showProgress("COFFEE_PRE_PROGRESS")

            val caller = SessionManager.getInstance().getObj(objectId)
            val type = coffeeType
            // The brew parameters come from the launch intent rather than from model state.
            val params = intent.getSerializableExtra("COFFEE_PARAMETERS_KEY") as CoffeeParameters
            model.makeCoffee(connection, caller, type, params, clientPaymentData.PaymentId)

        } else {

            DialogHelper.showDialogRes(
                this,
                StringIds.msg_tip_to_far,
                StringIds.header_carcontrol,
                StringIds.close,
                null)

        }

        // Reached by both the brew and the too-far branches, so every further attempt needs a
        // fresh scan.
        this.scannedObjId = null
    }

    private fun onToggleChanged(buttonView: CompoundButton, isChecked: Boolean) {
        model.setBusy(isChecked)
    }

    private fun bindCoffee(coffee: CoffeeData) {
        binding.coffeeImageView.setCoffeeData(coffee)
        binding.headerText.text = coffee.Name
        binding.summaryText.text = NumberFormats.formatPrice(coffee.Price)
    }

    /**
     * Zero hides the view and any other value shows it. For example, 0 hides it and 35 shows 35.
     */
    fun updateCoffeeProgress(value: Int) {
        binding.coffeeProgressView.updateProgress(value)
        binding.coffeeProgressView.visibility = if (value == 0) View.GONE else View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

        super.onActivityResult(requestCode, resultCode, intent)

        // Only request 201 with RESULT_OK is handled. Missing extras reach showPaymentData as
        // nulls.
        if (requestCode == 201 && resultCode == RESULT_OK) {
            val selectedPayment = intent?.getSerializableExtra("PAYMENT_DATA_RESULT_KEY") as ClientPaymentData?
            val coins = intent?.getSerializableExtra("MONEY_BOX_RESULT_KEY") as MultiMoneyBox?
            binding.paymentSelectionView.showPaymentData(selectedPayment, coins)
        }
    }

    // Going back is blocked while the coffee is being made.
    override fun onBackPressed() {
        // A progress of 50 blocks back. Null, 0 or 100 let it through.
        if (model.coffeeProgress.value == null || model.coffeeProgress.value!! >= 100 || model.coffeeProgress.value!! <= 0) {
            super.onBackPressed()
        }
    }

    override fun onSelneRiaDataReady(data: SelneRiaExtendedData, success: Boolean) {
        super.onSelneRiaDataReady(data, success)
        // Payment options are fetched for the user's company and this object. A failure code goes
        // to showPaymentError.
        binding.paymentSelectionView.loadPaymentData(SelneRiaEngine.getUserData().CompanyId, objectId) { errorCode: Int -> showPaymentError(errorCode) }
    }

    /**
     * The first progress value also ends the COFFEE_PRE_PROGRESS spinner started in
     * tryStartBrewing.
     */
    private fun onProgressUpdate(progress: Int) {
        hideProgress("COFFEE_PRE_PROGRESS")
        updateCoffeeProgress(progress)
    }

    private fun onConfirmClicked(v: View?) {
        // Only a progress of exactly 100 finishes the screen. At any other value the button just
        // unticks the checkbox.
        if (model.coffeeProgress.value != null && model.coffeeProgress.value!! == 100) {
            model.resetProgress()
            supportFinishAfterTransition()
        }
        binding.checkBox.isChecked = false
    }

    private fun onHelpClicked(v: View?) {
        // Clicks are ignored.
    }

    private fun onBackClicked(v: View?) {
        onBackPressed()
    }

    private fun showPaymentError(errorCode: Int) {
        // No dialog is shown once the activity is finishing. Confirming the dialog calls
        // onBackPressed, which still obeys the progress check.
        if (!isFinishing) {
            DialogHelper.showDialog(
                this,
                getString(ErrorHelper.getErrorTextId(errorCode)) + "\n\n" + getString(StringIds.error_for_info_check_log),
                getString(StringIds.header_carcontrol),
                getString(StringIds.close),
                object : DialogHelper.DialogCallback {
                    override fun onConfirm() {
                        onBackPressed()
                    }

                    override fun onCancel() {}
                })
        }
    }
}
