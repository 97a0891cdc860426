/*
 * Shows one service order for a vehicle object: a title, the list of its existing problems, its
 * known damages and an optional action button, with subclasses choosing which parts appear through
 * the abstract configuration methods at the end. The order comes from the launch intent or saved
 * state and is kept in the order field, which showServiceOrders replaces when the presenter
 * delivers a refreshed list. Adding a damage opens DescribeActivity with request code 705, and
 * acting on a listed problem opens it with 706, after first saving any remote photos to local
 * files. onActivityResult turns the returned photo paths into base64 strings through
 * PhotoUploadTask and then, once engine data is ready, asks the ServiceOrderPresenter to add a
 * problem, add a known damage or update a problem. Known damages are fetched in
 * onSelneRiaDataReady when the subclass supports them.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.async.ItemAdapter;
import app.api.SelneRiaEngine;
import app.bitmap2.BitmapUtils;
import app.camera.CameraHelper;
import app.rental.ui2.RentStateController;
import app.rental.ui2.ServiceOrderPresenter;
import app.beacons.SessionManager;

import display.DensityUtils;

import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;

import callbacks.ResultCallback;
import callbacks.SuccessListener;

import tasks.PhotoUploadTask;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamage;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamageList;
import pl.cysavo.pda.android.alttaxishared.data.PhotoData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.ServiceProblem;
import pl.cysavo.pda.android.alttaxishared.fragments.ServiceProblemRecyclerFragment;
import pl.cysavo.pda.android.alttaxishared.views.KnownDamagesView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;
import pl.garbevio.m.comboclientmobile.model.Pair;

/**
 * Activity for displaying particular service order with problems
 */
public abstract class AbstractServiceOrderActivity extends BaseTaxiActivity
{
	/**
	 * The order on screen; protected so subclasses can act on it, and read by every handler here
	 * for its id and object, so it must be set before initViews runs.
	 */
	protected ClientServiceOrder order;
	private ProgressLayout progressLayout;
	private KnownDamagesView knownDamagesView;
	private ServiceProblemRecyclerFragment problemFragment;

	private TextView titleView, inactiveView, subtitleView, infoView;
	private Button primaryButton;
	private View knownDamagesSection;
	private CheckBox confirmCheckBox;
	private Button describeButton;
	private ViewGroup inactiveContainer;

	/**
	 * Puts the rent extras for the order's object and the serializable order into the intent, then
	 * starts the given subclass for a result, so the caller gets the outcome in its own
	 * onActivityResult under requestCode.
	 */
	public static void launch(Activity activity, Class<? extends AbstractServiceOrderActivity> clazz, int requestCode, ClientServiceOrder order, RentData rentData)
	{
		Intent intent = new Intent(activity, clazz);
		putRentExtras(intent, rentData, order.getObj(), null);
		intent.putExtra(ORDER_KEY, order);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Supplies a ServiceOrderPresenter as the rent controller; getRentController relies on this to
	 * cast the base controller to that type.
	 */
	@Override
	protected RentStateController createRentController()
	{
		return new ServiceOrderPresenter(this, this);
	}

	@Override
	protected ServiceOrderPresenter getRentController()
	{
		return (ServiceOrderPresenter) super.getRentController();
	}

	@Override
	protected void setupContent(Bundle savedInstanceState)
	{
		super.setupContent(savedInstanceState);

		// A saved bundle wins over the launch intent, so after a recreation the last refreshed
		// order is shown rather than the one first passed in.
		order = (ClientServiceOrder) (savedInstanceState != null ? savedInstanceState.getSerializable(ORDER_KEY) : getIntent().getSerializableExtra(ORDER_KEY));

		// The layout must be set before initViews, which finds every view by id and reads order
		// for texts and visibility.
		setContentView(LayoutIds.serviceOrderActivity);
		initViews();
	}

	@Override
	public void showServiceOrders(ClientServiceOrderList serviceOrders)
	{
		// Picks the order with the same id out of the refreshed list and swaps it in, so later
		// actions use current problem data; if no id matches, the old order and list stay as they
		// are.
		for (ClientServiceOrder servicePair : serviceOrders)
		{
			if (servicePair.getId() == order.getId())
			{
				order = servicePair;
				problemFragment.setItems(servicePair.getExistingProblemsOnly());

				break;
			}
		}
	}

	@Override
	public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> devicesStatus)
	{
		super.showShipmentStatusToasts(devicesStatus);

		// Only the status whose ObjId matches this order's object changes the inactive notice;
		// other objects in the list are ignored.
		for (ClientObjDataExtended status : devicesStatus)
		{
			if (status.ObjId == order.getObj().ObjId)
			{
				inactiveView.setVisibility(status.isInactiveForService() ? View.VISIBLE : View.GONE);
				break;
			}
		}
	}

	private String resolvePhotoPath(String filename)
	{
		return CameraHelper.createImageFile(this, filename, false);
	}

	/**
	 * Downloads each remote photo and saves it to a local file, then reports the local paths
	 * through callback in one call. The Pair is a shared counter (left) of photos still pending
	 * plus the list of saved paths (right). A failed download still counts down, so the callback
	 * fires with fewer paths rather than never. With no paths the counter starts at zero and
	 * nothing decrements it, so the callback is never called; the only caller passes a non-empty
	 * list.
	 */
	private void loadPhotos(ArrayList<String> photosPath, SuccessListener<ArrayList<String>> callback)
	{
		Pair<Integer, ArrayList<String>> pair = new Pair<Integer, ArrayList<String>>(photosPath.size(), new ArrayList<String>());

		showProgress("get_photos_action");

		for (String path : photosPath)
		{
			SelneRiaEngine.loadImage(path, new ResultCallback<Bitmap>()
			{
				@Override
				public void onSuccess(Bitmap photo)
				{
					// The file name comes from the pending count before onPhotoLoaded decrements
					// it; with three photos the first success is named 3.jpeg, the next 2.jpeg, so
					// names differ within one load.
					onPhotoLoaded(photo, pair.getL() + ".jpeg", pair, callback);
				}

				@Override
				public void onComplete()
				{

				}

				@Override
				public void onError(int errCode)
				{
					onPhotoLoaded(null, null, pair, callback);
				}
			});
		}
	}

	/**
	 * Hands local photo paths to PhotoUploadTask and passes the base64 strings of the collected
	 * photos to callback; an empty path list still goes through the task.
	 */
	private void uploadPhotos(ArrayList<String> photosPath, SuccessListener<ArrayList<String>> callback)
	{
		PhotoUploadTask task = new PhotoUploadTask(new PhotoUploadTask.PhotoUploadListener()
		{
			@Override
			public void onSuccess(ArrayList<PhotoData> collectedPhotos)
			{
				showProgress();

				ArrayList<String> photosPath = new ArrayList<String>();

				for (PhotoData photo : collectedPhotos)
					photosPath.add(photo.photoBase64);

				callback.onSuccess(photosPath);
			}

			@Override
			public void onFinished()
			{
				hideProgress();
			}
		});
		task.execute(photosPath);
	}

	// Called once per requested photo; reports the saved files after the last one arrives
	private void onPhotoLoaded(Bitmap photo, String photoPath, Pair<Integer, ArrayList<String>> pair, SuccessListener<ArrayList<String>> callback)
	{
		// Decrementing first means the check below sees the count after this photo, whether it
		// loaded or failed.
		pair.setL(pair.getL() - 1);

		if (photo != null)
		{
			// The bare name is turned into a file path from CameraHelper before the bitmap is
			// written there and the path kept.
			photoPath = resolvePhotoPath(photoPath);
			BitmapUtils.saveToFile(photo, photoPath);
			pair.getR().add(photoPath);
		}

		// Zero marks the last outstanding download; only then is the progress key cleared and the
		// list of saved paths reported.
		if (pair.getL() == 0)
		{
			hideProgress("get_photos_action");
			callback.onSuccess(pair.getR());
		}
	}

	@Override
	public ProgressLayout getProgressLayout()
	{
		return progressLayout;
	}

	@Override
	protected boolean requiresLocation()
	{
		return false;
	}

	@Override
	protected boolean hasRecData()
	{
		return true;
	}

	/**
	 * Loading indicators are placed in the same ProgressLayout used for progress.
	 */
	@Override
	protected FrameLayout getLoadingParent()
	{
		return getProgressLayout();
	}

	/**
	 * Finds views and applies subclass configuration. The problem fragment is set up first because
	 * it is looked up from the already inflated layout and filled from order.
	 */
	private void initViews()
	{
		initProblemFragment();
		initToolbar();

		progressLayout = (ProgressLayout) findViewById(ViewIds.progressLayout);
		knownDamagesView = (KnownDamagesView) findViewById(ViewIds.knownDamagesView);
		knownDamagesView.setVisibility(supportsKnownDamages() ? View.VISIBLE : View.GONE);

		titleView = (TextView) findViewById(ViewIds.titleText);
		// The optional subclass subtitle is appended straight after the object name, with no
		// separator added here.
		titleView.setText(order.getObj().ObjName + (getSubtitle() != null ? getSubtitle() : ""));

		infoView = (TextView) findViewById(ViewIds.damageInfoText);
		infoView.setVisibility(hasDamageInfo() ? View.VISIBLE : View.GONE);

		inactiveView = (TextView) findViewById(ViewIds.inactiveText);
		inactiveView.setVisibility(order.inactivate() ? View.VISIBLE : View.GONE);

		inactiveContainer = (ViewGroup) findViewById(ViewIds.inactiveContainer);
		// The container needs both the subclass flag and the order's inactive state, while the
		// inactive text above depends only on the order.
		inactiveContainer.setVisibility(isInactiveVisible() && order.inactivate() ? View.VISIBLE : View.GONE);

		confirmCheckBox = (CheckBox) findViewById(ViewIds.confirmCheckBox);
		// primaryButton is assigned further down, but this listener only runs on a later check
		// change, by which time the field is set; the button follows the checkbox state.
		confirmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				primaryButton.setEnabled(isChecked);
			}
		});

		describeButton = (Button) findViewById(ViewIds.addDamageButton);
		describeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startAddDamage();
			}
		});

		knownDamagesSection = findViewById(ViewIds.knownDamagesSection);
		knownDamagesSection.setVisibility(showKnownDamagesSection() ? View.VISIBLE : View.GONE);

		primaryButton = (Button) findViewById(ViewIds.actionButton);

		// A resource id of zero or less hides the primary button entirely.
		if (getActionTextRes() > 0)
		{
			primaryButton.setVisibility(View.VISIBLE);
			primaryButton.setText(getActionTextRes());
		}
		else
			primaryButton.setVisibility(View.GONE);

		primaryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onActionClick();
			}
		});

		subtitleView = (TextView) findViewById(ViewIds.subtitleText);
		subtitleView.setText(getSubtitleRes());
	}

	private void initToolbar()
	{
		// The addDamageItem menu entry and the describe button both lead to startAddDamage; every
		// menu click is reported as handled.
		setupToolbarNoDrawer(ViewIds.toolbar, getString(getTitleRes()), null, getPrimaryIconRes(), true, new Toolbar.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				int id = item.getItemId();

				if (id == ViewIds.addDamageItem)
					startAddDamage();

				return true;
			}
		}, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	}

	private void initProblemFragment()
	{
		// Guard so a second call keeps the fragment and listener already set.
		if (problemFragment != null)
			return;

		problemFragment = (ServiceProblemRecyclerFragment) getSupportFragmentManager().findFragmentById(ViewIds.problemsFragment);
		// Selection in the list follows the same subclass flag that shows the damage info text.
		problemFragment.setSelectionEnabled(hasDamageInfo());
		problemFragment.setScrollEnabled(false);
		problemFragment.setItems(order.getExistingProblemsOnly());
		problemFragment.setSelectionListener(new ItemAdapter.ItemListener<ServiceProblem>()
		{
			@Override
			public void onSelectionChanged(ItemAdapter.ItemViewHolder<ServiceProblem> v, ServiceProblem item1, ServiceProblem item2)
			{
			}

			@Override
			public void onItemRemoved(ItemAdapter.ItemViewHolder<ServiceProblem> v, ServiceProblem item, int position)
			{
			}

			@Override
			public void onItemAction(ItemAdapter.ItemViewHolder<ServiceProblem> v, final ServiceProblem item, int actionPosition)
			{
				// Action 1 edits a problem in DescribeActivity (result 706), action 2 marks it
				// solved and action 3 marks it new; other positions do nothing. The order id and
				// the problem travel in request.extras so the 706 result can be matched back.
				if (actionPosition == 1)
				{
					final ObjStateQuestion question = new ObjStateQuestion();
					question.SupportsPhoto = true;
					question.SupportsComment = true;
					final DescribeActivity.DescribeRequest request = new DescribeActivity.DescribeRequest(new ConditionState(), question);
					request.showRedirectToFleetManager = false;
					request.showProblemDoesNotExist = true;
					request.extras = new Pair<Long, ServiceProblem>(order.getId(), item);
					request.initialState.ProblemType = ServiceProblem.ServiceProblemType.from(item.problem_type);
					request.initialState.Comment = item.description;

					// Existing photos are downloaded first so DescribeActivity opens with local
					// files in PhotoPaths; without photos it opens at once.
					if (item.getPhotoUrls() != null && item.getPhotoUrls().size() > 0)
					{
						loadPhotos(item.getPhotoUrls(), new SuccessListener<ArrayList<String>>()
						{
							@Override
							public void onSuccess(ArrayList<String> files)
							{
								request.initialState.PhotoPaths = files;
								DescribeActivity.start(AbstractServiceOrderActivity.this, 706, item.getTypeDescription(AbstractServiceOrderActivity.this), order.getObj().ObjName, getString(StringIds.describeLabel), request);
							}
						});
					}
					else
						DescribeActivity.start(AbstractServiceOrderActivity.this, 706, item.getTypeDescription(AbstractServiceOrderActivity.this), order.getObj().ObjName, getString(StringIds.describeLabel), request);
				}
				else if (actionPosition == 2)
					getRentController().markProblemSolved(order.getId(), item.id, null);
				else if (actionPosition == 3)
					getRentController().markProblemNew(order.getId(), item.id, null);
			}

			@Override
			public boolean canUndo()
			{
				return false;
			}

			@Override
			public void onItemReplaced(ServiceProblem itemNew, ServiceProblem itemOld)
			{
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent)
	{
		// Cancelled results and unknown request codes go to the base class.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == 705)
			{
				// A 705 result describes a new damage; if it carries local photos they are encoded
				// before submitting, otherwise it is submitted directly.
				final ConditionState conditionState = (ConditionState) intent.getSerializableExtra("CONDITION_STATE_RESULT_KEY");

				if (conditionState.PhotoPaths != null)
				{
					PhotoUploadTask task = new PhotoUploadTask(new PhotoUploadTask.PhotoUploadListener()
					{
						@Override
						public void onSuccess(ArrayList<PhotoData> collectedPhotos)
						{
							// The task may finish after the activity is closing; its photos are
							// then dropped and nothing is submitted.
							if (isFinishing())
								return;

							conditionState.Photos = new ArrayList<String>();

							for (int i = 0; i < collectedPhotos.size(); i++)
							{
								PhotoData photo = collectedPhotos.get(i);
								conditionState.Photos.add(photo.photoBase64);
							}

							showProgress();

							submitProblem(conditionState);
						}

						@Override
						public void onFinished()
						{
							hideProgress();
						}
					});
					task.execute(conditionState.PhotoPaths);
				}
				else
					submitProblem(conditionState);
			}
			else if (requestCode == 706)
			{
				// Waits for engine data before reading the result, since updating the problem goes
				// through the controller.
				runWhenDataReady(new SelneRiaEngine.ReadyCallback()
				{
					@Override
					public void execute()
					{
						final Pair<Long, ServiceProblem> extras = (Pair<Long, ServiceProblem>) intent.getSerializableExtra("EXTRAS_KEY");

						ConditionState conditionState = (ConditionState) intent.getSerializableExtra("CONDITION_STATE_RESULT_KEY");
						// A problem reported as not existing gets that status and keeps its old
						// description; otherwise the new comment replaces it.
						if (conditionState.ProblemDoesNotExist)
							extras.getR().status = ServiceProblem.ServiceProblemStatus.DoesNotExist.getValue();
						else
							extras.getR().description = conditionState.Comment;

						// A missing photo list becomes an empty one, so the upload step and
						// callback still run and the update is sent.
						final ArrayList<String> photos = conditionState.PhotoPaths != null ? conditionState.PhotoPaths : new ArrayList<String>();

						uploadPhotos(photos, new SuccessListener<ArrayList<String>>()
						{
							@Override
							public void onSuccess(ArrayList<String> photos_base64)
							{
								extras.getR().photos_base64 = photos_base64;
								// The order id from the extras, not the current order field,
								// selects which order's problem is updated.
								getRentController().updateProblem(extras.getL(), extras.getR(), null);
							}
						});
					}
				});
			}
			else
				super.onActivityResult(requestCode, resultCode, intent);
		}
		else
			super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Opens DescribeActivity for a new damage with damage types and the fleet-manager redirect
	 * offered; the result arrives as request code 705.
	 */
	private void startAddDamage()
	{
		final ObjStateQuestion question = new ObjStateQuestion();
		question.SupportsPhoto = true;
		question.SupportsComment = true;
		final DescribeActivity.DescribeRequest request = new DescribeActivity.DescribeRequest(new ConditionState(), question);
		request.showRedirectToFleetManager = true;
		request.showDamageTypes = true;
		DescribeActivity.start(this, 705, getString(StringIds.addDamageTitle), order.getObj().ObjName, getString(StringIds.describeLabel), request);
	}

	private void submitProblem(final ConditionState conditionState)
	{
		runWhenDataReady(new SelneRiaEngine.ReadyCallback()
		{
			@Override
			public void execute()
			{
				// The user's redirect choice decides the target: a known damage for the fleet
				// manager, or a new problem added to this order.
				if (conditionState.RedirectProblemToFleetManager)
				{
					KnownDamage knownDamage = new KnownDamage();
					// Both branches tie the record to the object through the signed-in user's
					// ServerId and the order's ObjId.
					knownDamage.setObjId(SessionManager.getInstance().getUserData().ServerId, order.getObj().ObjId);
					knownDamage.vehicle_element = conditionState.VehicleElementType.getValue();
					knownDamage.status = KnownDamage.KnownDamagesStatus.Active.getValue();
					knownDamage.description = conditionState.Comment;
					// Redirected damages are created active but hidden from users.
					knownDamage.visible_for_users = false;
					knownDamage.photos_base64 = conditionState.Photos;
					getRentController().addKnownDamage(knownDamage, null);
				}
				else
				{
					ServiceProblem problem = new ServiceProblem();
					problem.status = ServiceProblem.ServiceProblemStatus.New.getValue();
					problem.setObjId(SessionManager.getInstance().getUserData().ServerId, order.getObj().ObjId);
					problem.description = conditionState.Comment;
					problem.problem_type = conditionState.ProblemType.getValue();
					problem.photos_base64 = conditionState.Photos;
					getRentController().addProblem(order.getId(), problem, null);
				}
			}
		});
	}

	@Override
	protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaData, boolean success)
	{
		super.onSelneRiaDataReady(selneRiaData, success);

		// Known damages are fetched only once engine data is ready. A fetch error hands the code
		// to showError.
		if (supportsKnownDamages())
		{
			// The progress key matches the hide in onComplete, so the indicator clears after both
			// success and error.
			showProgress("get_known_damages_action");

			SelneRiaEngine.getKnownDamages(order.getObj().ObjId, new ResultCallback<KnownDamageList>()
			{
				@Override
				public void onSuccess(KnownDamageList knownDamages)
				{
					knownDamagesView.setKnownDamages(knownDamages);
				}

				@Override
				public void onError(int errCode)
				{
					showError(errCode);
				}

				@Override
				public void onComplete()
				{
					hideProgress("get_known_damages_action");
				}
			});
		}
		else
		{
			// Without known damages the section gets a 16 dp top margin in place of the hidden
			// damages view above it.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) knownDamagesSection.getLayoutParams();
			params.topMargin = (int) DensityUtils.dpToPixels(16.0f, this);
			knownDamagesSection.setLayoutParams(params);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the order after the base class restores its own state, replacing whatever
		// setupContent read.
		order = (ClientServiceOrder) savedInstanceState.getSerializable(ORDER_KEY);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Saving the current order keeps a refreshed order from showServiceOrders across
		// recreation.
		outState.putSerializable(ORDER_KEY, order);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Subclass hook; true lets the inactive container appear when the order is inactive.
	 */
	protected abstract boolean isInactiveVisible();

	//CHILD CLASSES CONFIGURATION
	protected abstract boolean hasDamageInfo();

	protected abstract boolean supportsKnownDamages();

	protected abstract boolean showKnownDamagesSection();

	protected abstract int getTitleRes();

	/**
	 * Optional text appended to the title; the default null adds nothing.
	 */
	protected String getSubtitle()
	{
		return null;
	}

	protected abstract int getSubtitleRes();

	/**
	 * Return zero or less to hide the primary action button.
	 */
	protected abstract int getActionTextRes();

	protected abstract void onActionClick();

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflates the service order menu before the base class adds its items.
		getMenuInflater().inflate(MenuIds.serviceOrderMenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private static final String ORDER_KEY = "ORDER_KEY";
}
