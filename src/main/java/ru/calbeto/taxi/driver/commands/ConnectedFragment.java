/*
 * A three-tab screen (status, areas, menu) for the driver's connected state. The status tab hosts
 * one child CommandScreen, and the type of the presentation that ConnectedController returns
 * decides which screen that is. The areas tab is driven by an AreaGridController, and the menu tab
 * by a GridMenuController that is built on demand. Collaborators come in through the constructor
 * or initialize, but the tabs are built only once onCreateView has supplied the content view;
 * onStart then selects the current tab explicitly. Messages pass through handleMessage to the base
 * class, then the areas grid, then the status screen, while UI callbacks are forwarded to uiHost.
 * A static currentTab carries the last chosen tab over to new instances, and a waiting dialog can
 * dismiss itself after a delay.
 */
package ru.calbeto.taxi.driver.commands;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.app.ItemCallback;
import ru.calbeto.taxi.driver.model.Row;
import ru.calbeto.taxi.driver.model.Table;
import ru.calbeto.taxi.driver.model.TableStorage;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.BonusRow;
import ru.calbeto.taxi.driver.ui.ButtonPairRow;
import ru.calbeto.taxi.driver.ui.CostRow;
import ru.calbeto.taxi.driver.ui.DispatchListener;
import ru.calbeto.taxi.driver.ui.DrawableResolver;
import ru.calbeto.taxi.driver.ui.ExtendedOrderRow;
import ru.calbeto.taxi.driver.ui.FormRow;
import ru.calbeto.taxi.driver.ui.ListEntry;
import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.ui.MessageView;
import ru.calbeto.taxi.driver.ui.OptionsGroup;
import ru.calbeto.taxi.driver.ui.OrderRow;
import ru.calbeto.taxi.driver.ui.PromoRow;
import ru.calbeto.taxi.driver.ui.TaxometerView;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.SettingsProvider;

public class ConnectedFragment extends BaseFragment implements MenuCallback, FragmentNavigator, PopupCallbacks, DispatchListener {
	/**
	 * Null until initContent runs with a non-null content view.
	 */
	TabHost tabHost;
	LogListener logger;
	/**
	 * The presentation fetched when the status screen was last built; showFragment casts it to
	 * OrderRow, and initContent treats null as a reason to fall back to the status tab.
	 */
	ListItemBase presentation;
	/**
	 * Set by onDestroy and cleared by onCreate; while it is true, onTabSelected does nothing.
	 */
	boolean destroyed = false;
	/**
	 * Created when a status screen is built or the menu tab is first opened; onRefresh
	 * dereferences it without a null check.
	 */
	GridMenuController menuGrid;
	/**
	 * Non-null while a child screen sits in the status tab; onTabSelected builds a new one only
	 * when this is null.
	 */
	CommandScreen statusView;
	ViewGroup contentView;
	SettingsProvider config;
	ConnectedController connectedController;
	AreaGridController areasGrid;
	/**
	 * Static, so it is shared by every instance and outlives a recreated fragment; an empty value
	 * means "status".
	 */
	static String currentTab = "";
	/**
	 * Receives the callbacks this fragment forwards: prompts, option selections, show, hide,
	 * refresh and select.
	 */
	DispatchListener uiHost;
	/**
	 * Non-null while a waiting dialog exists; showWaitingDialog refuses to open a second one, and
	 * hideProgress clears it.
	 */
	Dialog waitingDialog;

	/**
	 * Android re-creates fragments through a public no-argument constructor; all collaborators
	 * stay null until initialize is called.
	 */
	public ConnectedFragment() {
	}

	/**
	 * Stored collaborators are applied at once; initContent inside is a no-op until onCreateView
	 * has set contentView.
	 */
	public ConnectedFragment(ConnectedController connectedController, LogListener logger, SettingsProvider config, ItemCallback cb, DispatchListener cs) {
		registerPending = false;
		initialize(connectedController, logger, config, cb, cs);
	}

	/**
	 * Each create*Screen method wraps the presentation in its own CommandScreen subclass and
	 * passes this fragment in as listener and navigator; onTabSelected picks the method by
	 * presentation type.
	 */
	private CommandScreen createBonusScreen(BonusRow presentation) {
		return new DriverInfoFragment(presentation, logger, this, this);
	}

	private CommandScreen createOrderScreen(OrderRow presentation) {
		return new CustomizingListFragment(presentation, logger, config, this, this);
	}

	private CommandScreen createButtonPairScreen(ButtonPairRow presentation) {
		return new GridAlertFragment(presentation, logger, this);
	}

	private CommandScreen createCostScreen(CostRow presentation) {
		return new CompleteOrderFragment(presentation, logger, config, this, this);
	}

	private CommandScreen createFormScreen(FormRow presentation) {
		return new InputQueryFragment(presentation, logger, this, this);
	}

	private CommandScreen createExtendedOrderScreen(ExtendedOrderRow presentation) {
		return new StandardMessagesFragment(presentation, logger, this, this);
	}

	private CommandScreen createMessageScreen(MessageView presentation) {
		return new PaymentCheckFragment(presentation, logger, this, this);
	}

	private CommandScreen createTaxometerScreen(TaxometerView presentation) {
		return new TaxometerFragment(presentation, logger, config, this, this);
	}

	/**
	 * Runs from both initialize and onCreateView; only the call made once contentView exists
	 * builds the tabs.
	 */
	private void initContent(ViewGroup contentView) {
		if (contentView == null)
			return;
		AppLog.logDebug("FragmentConnected: initContent()");
		tabHost = (TabHost) contentView.findViewById(android.R.id.tabhost);
		// A TabHost that is not inside a TabActivity must have setup() called before addTab.
		tabHost.setup();

		LayoutInflater inflater = getLayoutInflater();
		// Each tab gets an inflated indicator with a label and an icon, and its content comes from
		// one of the tab1, tab2 or tab3 containers in the layout.
		TabHost.TabSpec spec1 = tabHost.newTabSpec("status");
		View tabIndicator = inflater.inflate(R.layout.tab_header_item_v2, null);
		TextView text = (TextView) tabIndicator.findViewById(R.id.thi_text);
		text.setText(getText(R.string.tab_name__status));
		spec1.setIndicator(tabIndicator);
		ImageView img = (ImageView) tabIndicator.findViewById(R.id.img);
		img.setImageResource(R.drawable.tab_header_item__status_v2);
		spec1.setContent(R.id.tab1);
		tabHost.addTab(spec1);

		TabHost.TabSpec spec = tabHost.newTabSpec("areas");
		tabIndicator = inflater.inflate(R.layout.tab_header_item_v2, null);
		TextView areaText = (TextView) tabIndicator.findViewById(R.id.thi_text);
		ImageView areaImg = (ImageView) tabIndicator.findViewById(R.id.img);
		areaImg.setImageResource(R.drawable.tab_header_item__areas_v2);
		areaText.setText(getText(R.string.tab_name__areas));
		spec.setIndicator(tabIndicator);
		spec.setContent(R.id.tab2);
		tabHost.addTab(spec);

		TabHost.TabSpec spec2 = tabHost.newTabSpec("menu");
		tabIndicator = inflater.inflate(R.layout.tab_header_item_v2, null);
		TextView menuText = (TextView) tabIndicator.findViewById(R.id.thi_text);
		ImageView menuImg = (ImageView) tabIndicator.findViewById(R.id.img);
		menuImg.setImageResource(R.drawable.tab_header_item__menu_v2);
		menuText.setText(getText(R.string.tab_name__menu));

		spec2.setIndicator(tabIndicator);
		spec2.setContent(R.id.tab3);
		tabHost.addTab(spec2);
		// When the view is built again, the previous areas controller gets refreshPresenter before
		// a new one bound to the new widgets replaces it.
		if (areasGrid != null)
			areasGrid.refreshPresenter();
		areasGrid = new AreaGridController(getActivity(), (ProgressBar) this.contentView.findViewById(R.id.areas_progress), (GridCellsView) (this.contentView
				.findViewById(R.id.areas_items)), (LinearLayout) this.contentView.findViewById(R.id.areas_scroll_buttons),
				this.contentView.findViewById(R.id.areas_button_left),
				this.contentView.findViewById(R.id.areas_button_right), this);

		// Restores the remembered tab. For example, currentTab "menu" selects the menu tab, while
		// an empty currentTab selects "status".
		tabHost.setCurrentTabByTag(FormatUtils.isEmptyString(currentTab) ? "status" : currentTab);
		currentTab = tabHost.getCurrentTabTag();
		// With no presentation built yet, any remembered non-status tab is overridden. For
		// example, "areas" together with a null presentation ends on "status".
		if (!"status".equalsIgnoreCase(currentTab) && (presentation == null)) {
			currentTab = "status";
			tabHost.setCurrentTabByTag(currentTab);
		}
		// Installed after the initial tab selection, so those calls do not reach onTabSelected;
		// onStart runs it explicitly instead.
		tabHost.setOnTabChangedListener(new ConnectedTabListener(this));
	}

	/**
	 * Called for command 13 when the payload is a PromoRow of kind 2; its items become the names
	 * of the area cells.
	 */
	private void updateAreaNames(Vector _areas) {
		areasGrid.updateCellNames(_areas);
	}

	@Override
	public Vector getItems() {
		ListItemBase item = connectedController.getPresentation();
		if (item instanceof OptionsGroup) {
			return ((OptionsGroup) item).getDisplayItems(getActivity());
		}
		return item.getVisibleItems(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.logDebug("FragmentConnected: onCreateView()");
		View view = inflater.inflate(R.layout.connected, container, false);
		// contentView must be set before initContent, which returns early while it is null.
		contentView = (ViewGroup) view;
		initContent(contentView);
		return view;
	}

	@Override
	public Row createPrompt(short ownerId, String text, int count, boolean mayBeSkip) {
		return uiHost.createPrompt(ownerId, text, count, mayBeSkip);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The child status screen sees activity results first, so results from requests it started
		// reach it.
		if (statusView != null)
			statusView.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.logDebug("FragmentConnected: onCreate()");
		super.onCreate(savedInstanceState);
		// Cleared so that a fragment going through the lifecycle again can select tabs.
		destroyed = false;
	}

	@Override
	public void showMessage(String msg, int type) {
		// Wraps the text in a one-element array and passes it to onItemsSelected with the given
		// type and the fixed code 37.
		onItemsSelected(new String[] { msg }, type, 37);
	}

	@Override
	public void showFragment(BaseFragment fragment) {
		// Only a CustomizingListFragment is configured, with the current presentation cast to
		// OrderRow; any other fragment passes through untouched.
		if (fragment instanceof CustomizingListFragment) {
			((CustomizingListFragment) fragment).setDataSource((OrderRow) presentation, config, this, uiHost);
		}
	}

	/**
	 * A null controller is logged and still stored, so any later call that uses it will fail;
	 * initContent then builds the tabs only if the view already exists.
	 */
	public void initialize(ConnectedController connectedController, LogListener logger, SettingsProvider config, ItemCallback callback, DispatchListener uiHost) {
		this.logger = logger;
		this.config = config;
		this.uiHost = uiHost;
		if (connectedController == null)
			logger.onInfo2("Не задан connectedController");
		this.connectedController = connectedController;
		this.callback = callback;
		initContent(contentView);
	}

	@Override
	public void selectItem(ListEntry item) {
		if (statusView != null)
			statusView.selectItem(item);
		else {
			ListItemBase presentation = connectedController.getPresentation();
			short objId = 0;
			if (presentation instanceof OptionsGroup) {
				objId = (short) ((OptionsGroup) presentation).getTypeId();
			}
			handleCommand(item.id, objId);
		}
	}

	@Override
	public void onOptionSelected(short optionId, int objectId, boolean subordinateSelection) {
		uiHost.onOptionSelected(optionId, objectId, subordinateSelection);
	}

	/**
	 * Nothing is handled while isDetached() is true or getActivity() is null. Then the message goes to super, then
	 * the areas grid, then a live status screen, and the first that accepts it stops the chain.
	 */
	@Override
	public boolean handleMessage(Message2 msg) {
		if (isDetached())
			return false;
		if (getActivity() == null) // если Fragment еще не создан
			return false;
		// Command 13 is consumed only for a PromoRow of kind 2, and other payloads continue down
		// the chain. Command 14 forces the status tab and still continues down the chain.
		switch (msg.command) {
		case 13:
			// For command 13 the payload must be a ListItemBase, or the cast throws.
			final ListItemBase newPresentation = (ListItemBase) msg.payload;
			if (newPresentation instanceof PromoRow) {
				PromoRow promo = (PromoRow) newPresentation;
				if (promo.getKind() == 2) {
					updateAreaNames(promo.getItems());
					return true;
				}
			}
			break;
		case 14:
			// Changing the tab fires ConnectedTabListener, which runs onTabSelected("status").
			tabHost.setCurrentTabByTag("status");
			break;
		case 18:
			int cmd = msg.priority;
			break;
		}
		if (super.handleMessage(msg))
			return true;
		if (areasGrid != null && areasGrid.handleEvent(msg))
			return true;
		// The status screen is asked only while it is attached and has an activity.
		if (statusView != null && !statusView.isDetached() && statusView.getActivity() != null) {
			boolean res = statusView.handleMessage(msg);
			if (res)
				return true;
		}
		return false;
	}

	@Override
	protected void showProgress() {
		// The progress dialog dismisses itself after 10 seconds unless hideProgress runs first.
		showWaitingDialog(10);
	}

	@Override
	protected void hideProgress() {
		try {
			if (waitingDialog == null)
				return;
			waitingDialog.cancel();
			waitingDialog = null;
		} catch (Exception e) {
			ErrorReporter.logError("Отмена ожидания", e);
		}
	}

	@Override
	public void relayoutView() {
		// Both grids resize to the new layout before the base class relays out.
		if (menuGrid != null)
			menuGrid.reload();
		if (areasGrid != null)
			areasGrid.reloadGridSize();
		super.relayoutView();

	}

	/**
	 * Tears down the current status screen and rebuilds it from whatever presentation the
	 * controller now returns. It does nothing before the tabs exist.
	 */
	public void resetToDefaultView() {
		AppLog.logDebug("FragmentConnected: changedCurrentStateDefaultView()");
		if (tabHost != null) {
			if (statusView != null) {
				// The old screen gets onTrigger before it is removed.
				statusView.onTrigger();
				try {
					// Removal is skipped once the state is saved, but statusView is cleared anyway
					// so that onTabSelected builds a new screen.
					if (!getChildFragmentManager().isStateSaved())
						getChildFragmentManager().beginTransaction().
								remove(statusView).
								commitAllowingStateLoss();
				} catch (IllegalStateException e) {
					ErrorReporter.logError("Ошибка при удалении Статуса", e);
				}
				statusView = null;
			}
			onTabSelected("status");
			if (menuGrid != null)
				menuGrid.refresh();
		}
	}

	public boolean returnToStatus() {
		// Returns true only when a status screen exists and another tab is showing; it then
		// switches to status. Otherwise it returns false and changes nothing.
		if (((statusView != null) && !"status".equals(tabHost.getCurrentTabTag()))) {
			tabHost.setCurrentTabByTag("status");
			return true;
		}
		return false;
	}

	@Override
	public Table getSource() {
		DriverSettings ds = DriverSettings.getInstance();
		// Asks the storage for table 76, passing the configured maxOrderTime and two true flags.
		return TableStorage.getInstance().
				getTable(76, ds.maxOrderTime, true, true);
	}

	/**
	 * Runs for every tab change and once from onStart. The status tab builds a screen only when
	 * none exists, and the menu tab builds its grid once. The areas tab only records currentTab.
	 */
	protected void onTabSelected(String tag) {
		if (destroyed)
			return;
		currentTab = tag;
		if ("status".equalsIgnoreCase(tag)) {
			CommandScreen nextView = null;
			if (statusView == null) {
				// A null presentation builds nothing, so the status tab stays empty until a later
				// selection or reset.
				presentation = connectedController.getPresentation();
				if (presentation != null) {
					// The presentation type picks the screen. For example, type 1 is cast to
					// OrderRow and shown in a CustomizingListFragment, and type 11 is cast to
					// CostRow and shown in a CompleteOrderFragment.
					switch (presentation.getType()) {
						case 1:
							nextView = createOrderScreen((OrderRow) presentation);
							break;
						case 4:
							nextView = createFormScreen((FormRow) presentation);
							break;
						case 5:
							nextView = createExtendedOrderScreen((ExtendedOrderRow) presentation);
							break;
						case 6:
							nextView = createButtonPairScreen((ButtonPairRow) presentation);
							break;
						case 10:
							nextView = createTaxometerScreen((TaxometerView) presentation);
							break;
						case 11:
							nextView = createCostScreen((CostRow) presentation);
							break;
						case 14:
							nextView = createBonusScreen((BonusRow) presentation);
							break;
						case 15:
							nextView = createMessageScreen((MessageView) presentation);
							break;
						default:
							logger.onInfo2("Данный тип представления не поддерживается (FC): " + presentation.getClass().toString());
							// Returns before statusView is set, so the next status selection tries
							// again.
							return;
					}
					statusView = nextView;
					// Broadcasts message 160 carrying the new screen's uid, then reports the same
					// uid to the controller as the selected tag.
					MessageSender.send(new Message2(160, statusView.dataSource.getUid()));
					connectedController.setSelectedTag(statusView.dataSource.getUid());
				}
				// Reached with a non-null statusView only when a screen was built in this call,
				// because the outer branch required statusView to be null.
				if (statusView != null) {
					// Очистка стека фрагментов перед показом статуса
					try {
						// Pops the child back stack one entry at a time until it is empty;
						// popBackStackImmediate throws once the state is saved, which is why the
						// check and the catch are here.
						if (!getChildFragmentManager().isStateSaved())
							while (getChildFragmentManager().getBackStackEntryCount() > 0)
								getChildFragmentManager().popBackStackImmediate();
					} catch (Exception e) {
						AppLog.logException(e);
					}
					// commitAllowingStateLoss lets the add go through even after the state is
					// saved, at the risk of losing it on restore.
					getChildFragmentManager().beginTransaction().
							add(R.id.tab1, statusView).
							addToBackStack((String) null).
							commitAllowingStateLoss();
					// A new menu grid is built for every new status screen, replacing any earlier
					// one.
					menuGrid = new GridMenuController(getActivity(), (GridCellsView) contentView.findViewById(R.id.menu_items), R.layout.grid_item_for_command_v2,
							(LinearLayout) contentView.findViewById(R.id.menu_scroll_buttons),
							contentView.findViewById(R.id.menu_button_left),
							contentView.findViewById(R.id.menu_button_right), this,
							new DrawableResolver(getActivity()));
				}
			}
		} else if ("menu".equalsIgnoreCase(tag)) {
			if (menuGrid == null) {
				// Built only on the first menu selection, then loaded and refreshed at once.
				menuGrid = new GridMenuController(getActivity(), (GridCellsView) contentView.findViewById(R.id.menu_items), R.layout.grid_item_for_command_v2,
						(LinearLayout) contentView.findViewById(R.id.menu_scroll_buttons),
						contentView.findViewById(R.id.menu_button_left),
						contentView.findViewById(R.id.menu_button_right), this,
						new DrawableResolver(getActivity()));

				menuGrid.reload();
				menuGrid.refresh();
			}
		}

	}

	@Override
	public void onResume() {
		// The areas grid is triggered before the base resume.
		if (areasGrid != null)
			areasGrid.onTrigger();
		super.onResume();
	}

	@Override
	protected void onCommandSelected(int command, int param) {
		handleCommand(command, param);

	};

	@Override
	public void onStart() {
		AppLog.logDebug("FragmentConnected: onStart()");
		// Requires onCreateView to have run, since tabHost is dereferenced without a check.
		String tabId = tabHost.getCurrentTabTag();
		onTabSelected(tabId);
		super.onStart();
	};

	@Override
	public void handleCommand(int command, int param) {
		super.handleCommand(command, param);
	}

	@Override
	public void onStop() {
		AppLog.logDebug("FragmentConnected: onStop()");
		super.onStop();
	}

	/**
	 * Only one waiting dialog at a time, and none without getActivity(). The delay is in seconds, e.g. 10
	 * posts the dismissal after 10000 ms.
	 */
	protected void showWaitingDialog(int dismissDelayInSec) {
		// An existing dialog blocks a new one, and no activity means no dialog.
		if (waitingDialog != null)
			return;
		final FragmentActivity activity = getActivity();
		if (activity == null)
			return;
		waitingDialog = new Dialog(activity);
		// A title-less, full-screen dialog with a transparent background; the 0.5 dim is applied
		// only on API 14 and above.
		waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		waitingDialog.setContentView(R.layout.waiting_dialog);
		Window window = waitingDialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			window.setDimAmount(0.5f);
		}
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		waitingDialog.show();

		// A delay of 0 or less leaves the dialog up until hideProgress. For example, 3 posts the
		// dismissal after 3000 ms.
		if (dismissDelayInSec > 0)
			new Handler().postDelayed(new DialogDismissTask(this), dismissDelayInSec * 1000);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		AppLog.logDebug("FragmentConnected: onSaveInstanceState");
		super.onSaveInstanceState(bundle);
	}

	@Override
	public boolean showStandardMessage(int value, int command) {
		if (super.showStandardMessage(value, command))
			return true;
		return false;

	};

	@Override
	public void dismiss() {
		// Routed through onSelect, which passes 2 to uiHost.
		onSelect(2);
	}

	@Override
	public void onSelect(int mode) {
		uiHost.onSelect(2);
	}

	@Override
	public void onShow() {
		// onShow and onHide only forward to uiHost.
		uiHost.onShow();
	}

	@Override
	public void onHide() {
		uiHost.onHide();
	}

	/**
	 * Обновление состояния кнопочной области для Menu
	 */
	@Override
	public void onRefresh() {
		// menuGrid must already exist, from a built status screen or an opened menu tab.
		menuGrid.refresh();
		uiHost.onRefresh();
	}

	@Override
	public void onRefresh2() {
		// Asks the controller for screen mode 75.
		connectedController.setScreenMode(75);
	}

	@Override
	public void onDestroy() {
		AppLog.logDebug("FragmentConnected: onDestroy()");
		// Set before the base destroy so that tab callbacks arriving later build nothing.
		destroyed = true;
		super.onDestroy();
	}
}
