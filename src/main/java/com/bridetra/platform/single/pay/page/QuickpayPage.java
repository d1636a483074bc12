/*
 * Drives the quick card pay page inside a container supplied by the caller. It shows the bound
 * cards or a card-number form, then the credit or debit form the server's card lookup picks, and
 * submits the pay request. setViewStack, setContainer and setOrder must be called before setCards
 * or initCardBindView, because each view switch pushes the old view and each submit reads the
 * order. PayResultListener either opens the verify-code dialog, whose confirm resends the values
 * kept in payParams with the code, or polls payment status until success or failure goes to the
 * pay controller. The countdown and card-selection state live in fields these paths share.
 */
package com.bridetra.platform.single.pay.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.item.QuickpayCardInfoData;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BankCardResponse;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.BindIdResponse;
import com.bridetra.platform.single.net.response.BindListResponse;
import com.bridetra.platform.single.net.response.PayResponse;
import com.bridetra.platform.single.order.Order;
import com.bridetra.platform.single.pay.view.PayDialog;
import com.bridetra.platform.single.util.CallUtil;
import com.bridetra.platform.single.util.ClickGuard;
import com.bridetra.platform.single.util.CurrentViewRegistry;
import com.bridetra.platform.single.util.PhoneValidator;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.RandomUtil;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.pay.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

public class QuickpayPage {
	/**
	 * The context must be an Activity or the cast fails at once; layouts, dialogs, preferences and
	 * toasts all use it.
	 */
	public QuickpayPage(Context context) {
		activity = (Activity) context;
	}

	public void setViewStack(ViewStack stack) {
		viewStack = stack;
	}

	// -------------------------------------------------------------------------------------
	// Data Fields
	// -------------------------------------------------------------------------------------
	private static final int UNUSED_ZERO = 0;
	private static final int UNUSED_TWO = 2;
	private static final int UNUSED_THREE = 3;
	/**
	 * Length of the resend countdown in ticks of one second, so the resend button stays disabled
	 * for about a minute.
	 */
	private static final int COUNTDOWN_SECONDS = 60;
	// view tags
	private static final String CARD_BIND_TAG = "card_bind";
	private static final String CREDIT_PAY_VIEW_NAME = "DKCreditPayView";
	/**
	 * Each form's root view carries one of these tags, and currentTag is set to match. That is how
	 * submitStoredParams and validateVerifyCode know which stored values belong to the form on
	 * screen.
	 */
	private static final String DEBIT_INPUT_TAG = "debit_input";
	private static final String CREDIT_INPUT_TAG = "credit_input";
	private static final String CARD_NUMBER_INPUT_TAG = "card_number_input";
	// preference keys
	public  static final String KEY_BIND_ID = "bindid";
	/**
	 * These keys remember the last card paid with. payWithBoundCard writes them, and
	 * initCardBindView and showCardBindLayout read them. An unbind of that same card removes the
	 * display, bind id, bank name and last-number keys.
	 */
	public  static final String KEY_BANK_NAME = "bankname";
	public  static final String KEY_LAST_NUM = "lastnum";
	public  static final String KEY_PAY_TYPE = "paytype";
	public  static final String KEY_CARD_TYPE = "cardtype";
	public  static final String KEY_DISPLAY = "display";
	public static final int UNUSED_COUNT_3 = 3;
	/**
	 * Wrong verify codes typed since the last reset; validateVerifyCode keeps it in the range 0 to
	 * 2.
	 */
	public int wrongCodeCount = 0;
	// selected card index
	private int selectedCardIndex = 0;
	/**
	 * Both are indexes into cards. selectedCardIndex is the card to pay with; lastSelectedIndex
	 * trails it so a tap can uncheck the previous row. Both return to 0 whenever the remembered
	 * card is missing or a card is removed.
	 */
	private int lastSelectedIndex = 0;
	/**
	 * Card picked in the unbind dialog, held until the confirm dialog sends the unbind and
	 * removeBoundCard drops it from cards.
	 */
	private String pendingBindId = null;
	private String pendingPayType = null;
	private QuickpayCardInfoData selectedCardData = null;
	/**
	 * Mirrors whether cards is non-empty. refreshCardView picks the card list or the number form
	 * from it, and the bank-manage button picks the dialog content from it.
	 */
	private boolean hasCards = true;
	// View
	private Activity activity;
	/**
	 * Root of the page now shown. initHeader looks its header views up here, so this must be
	 * assigned before initHeader runs.
	 */
	private View currentView;
	private RelativeLayout container;
	/**
	 * Receives the container's previous content each time a new form replaces it.
	 */
	private ViewStack viewStack;
	// cards
	private List<QuickpayCardInfoData> cards;
	// countdown
	private Timer countdownTimer;
	/**
	 * Replaced by a new instance whenever a form is shown, so the verify countdown starts from a
	 * fresh count; release removes only the instance held here from the handler.
	 */
	private CountdownTask countdownTask;
	/**
	 * countingDown keeps CountdownTask ticking, and clearing it makes the next tick restore the
	 * resend button. startCountdown posts the task only while canResend is true and
	 * countdownStarted is false, so each pay click and the resend button reset both before a new
	 * countdown can begin.
	 */
	private boolean countingDown = false;
	private boolean canResend = true;
	private boolean countdownStarted = false;
	private boolean bindMode = false;

	private View.OnClickListener bankManageClickListener = new BankManageListener();
	private View.OnClickListener supportBankClickListener = new SupportBankListener();
	private View.OnClickListener addCardClickListener = new AddCardListener();
	private View.OnClickListener payClickListener = new PayLinstener();
	// credit card list
	private LinearLayout cardListLayout;
	private ListView bankListView;

	/**
	 * Dials the support number read from a string resource.
	 */
	protected OnClickListener phoneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String phone = activity.getString(ResourceHelper.getString(activity, "dk_payemnt_dialog_telephone"));
			CallUtil.dial(activity, phone);
		}
	};
	private TextView customerNumberText;
	private TextView supportBankText;
	public boolean verifyRequired = false;
	private LinearLayout supportBankLayout;
	private Button bankManageButton;
	// stored pay parameters
	private HashMap<String, String> payParams = new HashMap<String, String>();
	/**
	 * Which form is current: one of the three tag constants once a form is shown.
	 * submitStoredParams and validateVerifyCode choose their key group by it, and the initial
	 * value matches none of them.
	 */
	private String currentTag = "TAG";
	/**
	 * App token from the card lookup reply, sent with the credit or debit pay data for that card.
	 */
	private String bindToken;

	// dialogs
	private TextView tipText;
	/**
	 * These refer to the views of the latest bank-manage dialog; removeBoundCard and
	 * populateUnbindList update them, so showBindDialog must have run first.
	 */
	private View dialogDivider;
	private LinearLayout dialogContentLayout;
	/**
	 * Kept between showings; dismissVerifyDialog and dismissPayDialog set it to null, so the next
	 * showVerifyDialog builds a new dialog.
	 */
	private Dialog verifyDialog;
	private TextView verifyTipText;
	private EditText verifyCodeInput;
	private Button sendCodeButton;
	private LoadingDialog loadingDialog;
	private Order order;
	/**
	 * Created lazily by showLoading or startCountdown on the calling thread's looper, used for
	 * loading, countdown ticks and status polls, and dropped by release.
	 */
	private Handler handler;

	/**
	 * One shared listener for all three pay tags; it tells them apart by the tag passed to each
	 * callback.
	 */
	private PayResultListener payResultListener = new PayResultListener();

	// -------------------------------------------------------------------------------------
	// Getters / Setters
	// -------------------------------------------------------------------------------------
	public void setContainer(RelativeLayout container) {
		this.container = container;
	}

	public RelativeLayout getContainer() {
		return container;
	}

	/**
	 * The order is changed in place: every pay attempt writes a new order id into it, and both the
	 * success and failure reports read its fields.
	 */
	public void setOrder(Order order) {
		this.order = order;
	}

	// -------------------------------------------------------------------------------------
	// Initialization methods
	// -------------------------------------------------------------------------------------

	public void initCardBindView() {
		// Uses the container itself as the current view, so the bind layout must already be inside
		// it. This path pays at once with the card remembered in preferences, without showing the
		// card list.
		currentView = container;
		this.countdownTask = new CountdownTask();
		currentView.setTag(CARD_BIND_TAG);
		Button payButton = (Button) currentView.findViewById(ResourceHelper.getId(activity,
				"dkBtnConfirmPay"));
		// 绑卡快速支付 确认支付点击逻辑
		payButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickGuard.isFastClick())
					return;
				// A new 15-character order id is made for every attempt. The makeOrder request,
				// the pay request and the GSDK-prefixed id check in PayResultListener all use this
				// id.
				order.setOrder_id(RandomUtil.randomString(15));
				// Clearing the three stored codes keeps a verify dialog from an earlier attempt
				// from supplying a stale code.
				payParams.put("strBindVerifyCode", "");
				payParams.put("strCreditVerifyCode", "");
				payParams.put("strDebitVerifyCode", "");
				if (payParams == null) {
					payParams = new HashMap<String, String>();
				}
				// Last used card from preferences
				String bindId = PreferenceUtil.getInstance(activity).getString(
								KEY_BIND_ID);
				String bankName = PreferenceUtil.getInstance(activity).getString(
								KEY_BANK_NAME);
				String lastNumber = PreferenceUtil.getInstance(activity).getString(
								KEY_LAST_NUM);
				String paytype = PreferenceUtil.getInstance(activity).getString(
								KEY_PAY_TYPE);
				int cardType = PreferenceUtil.getInstance(activity).getInt(
								KEY_CARD_TYPE, 0);
				// Cache HashMap
				payParams.put("strBindBindId", bindId);
				// Stored under the strBind keys so the verify dialog's confirm can resend the same
				// values. The card type is kept as text and parsed back in submitStoredParams.
				payParams.put("strBindPayAmount", order.getPrice());
				payParams.put("strBindVerifyCode", "");
				payParams.put("strBindBankName", bankName);
				payParams.put("strBindLastNumber", lastNumber);
				payParams.put("strBindPayType", paytype);
				payParams.put("intBindCardType", String.valueOf(cardType));
				// showLoading also creates the handler that later status polls post to, so it must
				// run before the pay request is sent.
				showLoading(activity.getString(ResourceHelper.getString(activity, "dk_tip_progress_pay_info")), false);
				submitBindPay(bindId, order.getPrice(), // price
						"", // verify code
						bankName, //bankname
						lastNumber, //lastnum
						paytype, //paytype
						cardType);//cardtype
			}
		});
		// Marks the bound-card form as current, which routes a later verify-code confirm to the
		// strBind values.
		currentTag = CARD_BIND_TAG;
	}

	/**
	 * Replaces the card list, recomputes hasCards and rebuilds the page; null and an empty list
	 * both lead to the card-number form.
	 */
	public void setCards(List<QuickpayCardInfoData> cardsData) {
		this.cards = cardsData;
		if (cards == null || cards.size() == 0) {
			hasCards = false;
		} else {
			hasCards = true;
		}
		refreshCardView();
	}

	/**
	 * initHeader runs after either layout, so the header views are looked up in the newly inflated
	 * current view.
	 */
	private void refreshCardView() {
		if (hasCards) {
			showCardBindLayout();
		} else {
			showCardNumberInput();
		}
		initHeader();
	}

	/**
	 * Looks every header view up in currentView, so it must run after currentView is set. The
	 * total line shows the order price followed by a fixed currency suffix.
	 */
	private void initHeader() {
		supportBankText = (TextView) currentView.findViewById(ResourceHelper.getId(activity, "dk_text_view_support_bank"));
		customerNumberText = (TextView) currentView.findViewById(ResourceHelper.getId(activity, "tv_customer_number"));
		supportBankLayout = (LinearLayout) currentView.findViewById(ResourceHelper.getId(activity, "dk_layout_support_bank"));
		bankManageButton = (Button) currentView.findViewById(ResourceHelper.getId(activity, "dk_btn_bank_manage"));
		TextView fangxinText = (TextView) currentView.findViewById(ResourceHelper.getId(activity, "dk_text_view_fangxin"));
		TextView creditPayTitle = (TextView) currentView
				.findViewById(ResourceHelper.getId(activity,
						"dk_text_view_credit_pay_title"));
		TextView totalCount = (TextView) currentView.findViewById(ResourceHelper.getId(activity,
				"dk_tv_tip_select_content"));
		totalCount.setText(order.getPrice() + "元");
		customerNumberText.setText(activity.getString(ResourceHelper.getString(activity, "dk_payemnt_dialog_cc")));
		// The bank list opens from both the text and its surrounding layout; the manage button
		// opens the bind dialog, whose content depends on hasCards.
		supportBankText.setOnClickListener(supportBankClickListener);
		supportBankLayout.setOnClickListener(supportBankClickListener);
		// set button clicks
		bankManageButton.setOnClickListener(bankManageClickListener);
	}

	private void showCardBindLayout() {
		// The container's current child is pushed onto the view stack before it is removed, so the
		// stack can later return to it.
		viewStack.push(container.getChildAt(UNUSED_ZERO));
		container.removeAllViews();
		this.countdownTask = new CountdownTask();
		currentView = activity.getLayoutInflater().inflate(
				ResourceHelper.getLayout(activity, "dk_payment_credit_bind"),
				null);
		currentView.setTag(CARD_BIND_TAG);
		cardListLayout = (LinearLayout) currentView.findViewById(ResourceHelper.getId(activity, "dk_layout_link_credit_card"));
		// Get bind position
		if (cards != null && cards.size() != 0) {
			// Marks the remembered card as checked. When several cards match, the last one wins;
			// when none does, the first card is chosen.
			boolean containsIt = false;
			String bindId = PreferenceUtil.getInstance(activity).getString(
							KEY_BIND_ID);
			for (int i = 0; i < cards.size(); i++) {
				QuickpayCardInfoData data = cards.get(i);
				if (bindId.equals(data.getBindId())) {
					data.setChecked(true);
					this.selectedCardIndex = i;
					this.lastSelectedIndex = i;
					containsIt = true;
				}
			}
			if (containsIt == false) {
				QuickpayCardInfoData data = cards.get(UNUSED_ZERO);
				data.setChecked(true);
				this.selectedCardIndex = UNUSED_ZERO;
				this.lastSelectedIndex = UNUSED_ZERO;
			}
		}
		// dynamic add cards
		populateCardList();
		// bottom pay button
		Button payButton = (Button) currentView.findViewById(ResourceHelper.getId(activity, "dk_btn_quickpay_dopay"));
		payButton.setOnClickListener(payClickListener);
		// other card
		RelativeLayout otherCardLayout = (RelativeLayout) currentView.findViewById(ResourceHelper.getId(activity, "dk_layout_other_credit_card"));
		// Tapping the other-card row opens the card-number form, or shows a limit dialog once
		// three cards are bound.
		otherCardLayout.setOnClickListener(addCardClickListener);
		currentTag = CARD_BIND_TAG;
		container.addView(currentView);
	}

	// Add card inputs
	private void showCardNumberInput() {
		// Shows the form for a card not yet bound. The number is checked locally, then looked up
		// on the server, whose reply decides between the debit and credit forms and supplies
		// bindToken.
		viewStack.push(container.getChildAt(UNUSED_ZERO));
		container.removeAllViews();
		// Load card number input
		currentView = activity.getLayoutInflater().inflate(
				ResourceHelper
						.getLayout(activity, "dk_payment_cardnumber_input"),
				null);
		currentView.setTag(CARD_NUMBER_INPUT_TAG);
		final EditText cardNumberInput = (EditText) currentView.findViewById(ResourceHelper.getId(activity, "dk_et_card_number"));
		Button nextButton = (Button) currentView.findViewById(ResourceHelper.getId(activity, "dk_btn_input_next_step"));
		// Set digits
		cardNumberInput.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				// Only these ten characters are accepted, so typed letters, spaces and dashes are
				// dropped; the phone-style keypad is requested.
				char[] digits = { '9', '8', '7', '6', '5', '4', '3', '2', '1', '0' };
				return digits;
			}

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateCardNumber(cardNumberInput) == false) {
					return;
				}
				// Pass card number to next
				String strCardNumber = cardNumberInput.getText().toString()
						.trim();
				// Any error background left by an earlier failed check is cleared before the
				// lookup starts.
				cardNumberInput
						.setBackgroundResource(ResourceHelper
								.getDrawable(activity, "dk_payment_edittext_selector"));
				showLoading(activity.getString(ResourceHelper.getString(activity, "dk_tip_progress_pay_info")), false);
				// Tag 134 is parsed by parseBankCard, and its result is cast below to
				// BankCardResponse.
				queryCardInfo(strCardNumber, new INetListener() {
					@Override
					public void onNetResponse(int requestTag, BaseResponse responseData, int requestId) {
						dismissLoading();
						// Judge navigation strategy
						BankCardResponse response = (BankCardResponse) responseData;
						// Only a valid flag of "1" continues. A card type of "1" opens the debit
						// form and "2" the credit form; any other type leaves the number form
						// shown with nothing more done.
						if ("1".equals(response.getValid())) {
							String cardNumber = response
									.getCardNumber();
							// Kept for the later credit or debit pay data, which sends it along
							// with the card details.
							bindToken = response
									.getAppToken();
							if ("1".equals(response.getCardType())) {
								// Go debit
								showDebitInput(cardNumber);
							}
							if ("2".equals(response.getCardType())) {
								// Go credit
								showCreditInput(cardNumber);
							}
						} else {
							showToast(activity.getString(ResourceHelper.getString(activity, "dk_dialog_string_card_invalid")));
						}
					}

					@Override
					public void onNetResponseErr(int requestTag, int requestId, int errorCode, String errorMsg) {
						dismissLoading();
						// For errors that handleErrorCode passes on (1038, 700001, and 600116
						// without a verify-code message), the listener toasts a request for a
						// correct card number.
						handleErrorCode(
								requestTag,
								requestId,
								errorCode,
								errorMsg,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showToast(activity.getString(ResourceHelper.getString(activity, "please_enter_right_creditcard_or_bankcard_number")));
									}
								});
					}

					@Override
					public void onDownLoadProgressCurSize(long totalSize, long curSize, int requestId) {
					}

					@Override
					public void onDownLoadStatus(DownLoadStatus status, int requestId) {
					}
				});
			}
		});
		currentTag = CARD_NUMBER_INPUT_TAG;
		container.addView(currentView);
		initHeader();
	}

	/**
	 * Shows the credit form for the looked-up number. The number is read-only, while phone, expiry
	 * and cvv2 accept digits only; the pay button gets a CreditPayClickListener holding these
	 * fields.
	 */
	private void showCreditInput(String cardnumber) {
		viewStack.push(container.getChildAt(UNUSED_ZERO));
		container.removeAllViews();
		this.countdownTask = new CountdownTask();
		// Load credit card input
		currentView = activity.getLayoutInflater().inflate(
				ResourceHelper
						.getLayout(activity, "dk_payment_credit_input"),
				null);
		currentView.setTag(CREDIT_INPUT_TAG);
		EditText cardNumberText = (EditText) currentView
				.findViewById(ResourceHelper.getId(activity, "dk_et_credit_number"));
		EditText cardPhoneInput = (EditText) currentView.findViewById(ResourceHelper.getId(activity, "dk_et_credit_phone"));
		EditText cardValidDateInput = (EditText) currentView.findViewById(ResourceHelper.getId(activity, "dk_et_credit_date"));
		EditText cardCvv2Input = (EditText) currentView.findViewById(ResourceHelper.getId(activity, "dk_et_credit_cvv2"));
		Button payButton = (Button) currentView.findViewById(ResourceHelper.getId(activity, "dk_btn_credit_card_pay"));
		cardNumberText.setText(cardnumber);
		// Focus and input type are turned off so the number returned by the server cannot be
		// edited.
		cardNumberText.setFocusable(false);
		cardNumberText.setFocusableInTouchMode(false);
		cardNumberText.setInputType(0);
		// Set digits monitor
		cardPhoneInput.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				char[] digits = { '9', '8', '7', '6', '5', '4', '3', '2', '1', '0' };
				return digits;
			}

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		cardValidDateInput.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				char[] digits = { '9', '8', '7', '6', '5', '4', '3', '2', '1', '0' };
				return digits;
			}

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		cardCvv2Input.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				char[] digits = { '9', '8', '7', '6', '5', '4', '3', '2', '1', '0' };
				return digits;
			}

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		// The listener keeps references to the fields, so it reads whatever has been typed at
		// click time.
		payButton.setOnClickListener(new CreditPayClickListener(cardnumber,
				cardPhoneInput, cardValidDateInput, cardCvv2Input));
		currentTag = CREDIT_INPUT_TAG;
		container.addView(currentView);
		initHeader();
	}

	/**
	 * Shows the debit form with the looked-up number read-only. Name, id number, phone and
	 * password are entered here; only phone and password get a digits-only listener.
	 */
	private void showDebitInput(String cardnumber) {
		viewStack.push(container.getChildAt(UNUSED_ZERO));
		container.removeAllViews();
		this.countdownTask = new CountdownTask();
		// Load debit card input
		currentView = activity.getLayoutInflater().inflate(
				ResourceHelper
						.getLayout(activity, "dk_payment_debit_input"),
				null);
		currentView.setTag(DEBIT_INPUT_TAG);
		EditText cardNumberText = (EditText) currentView
				.findViewById(ResourceHelper.getId(activity, "dk_et_debit_number"));
		// Add controls
		EditText cardUserNameInput = (EditText) currentView.findViewById(ResourceHelper.getId(activity, "dk_et_debit_username"));
		EditText cardUserIdInput = (EditText) currentView.findViewById(ResourceHelper.getId(activity, "dk_et_debit_userid"));
		EditText cardPhoneInput = (EditText) currentView.findViewById(ResourceHelper.getId(activity, "dk_et_debit_phone"));
		EditText cardPasswordInput = (EditText) currentView.findViewById(ResourceHelper.getId(activity, "dk_et_debit_password"));
		Button payButton = (Button) currentView.findViewById(ResourceHelper.getId(activity, "dk_btn_debit_card_pay"));
		cardNumberText.setText(cardnumber);
		cardNumberText.setFocusable(false);
		cardNumberText.setFocusableInTouchMode(false);
		cardNumberText.setInputType(0);
		// Set digits monitor
		cardPhoneInput.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				char[] digits = { '9', '8', '7', '6', '5', '4', '3', '2', '1', '0' };
				return digits;
			}

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		cardPasswordInput.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				char[] digits = { '9', '8', '7', '6', '5', '4', '3', '2', '1', '0' };
				return digits;
			}

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}
		});
		payButton.setOnClickListener(new DebitPayClickListener(cardnumber,
				cardUserNameInput, cardUserIdInput, cardPhoneInput,
				cardPasswordInput));
		currentTag = DEBIT_INPUT_TAG;
		container.addView(currentView);
		initHeader();
	}

	/**
	 * Asks for the bound cards with tag 135. BindListListener stores them and rebuilds the page,
	 * and closes the loading dialog on either outcome.
	 */
	private void queryBindList() {
		showLoading(activity.getString(ResourceHelper.getString(activity, "dk_tip_progress_pay_info")), false);
		String getBindIdListData = RequestBuilder.getInstance()
				.buildQuickpayBindingParams();
		String getBindIdListUrl = "https://gamesdk.example/standalone/getQuickpayBindinglist";
		NetManagerHolder.getRequester().sendRequest(getBindIdListUrl,
				135, getBindIdListData,
				new BindListListener());
	}

	private void submitCreditPay(String cardNumber, String validDate,
			String cvv2, String phone, String money, String verifyCode) {
		// Every pay submit first queues a makeOrder request for the same order id, with no
		// listener. It then sends the pay data under its own tag (136 credit, 137 debit, 138 bound
		// card) to payResultListener.
		requestMakeOrder(order, false);
		// An empty verifyCode marks a first submit; the verify dialog later resends through
		// submitStoredParams with the typed code.
		String content = RequestBuilder.getInstance()
				.buildCreditPayData(cardNumber, validDate, cvv2, phone,
						money, order.getOrder_id(), verifyCode, order.getDesc(),
						bindToken);
		String payUrl = "https://gamesdk.example/standalone/doCreditQuickpay";
		NetManagerHolder.getRequester().sendRequest(payUrl,
				136, content, payResultListener);
	}

	private void submitDebitPay(String cardNumber, String userName,
			String userid, String phone, String password, String money,
			String verifyCode) {
		requestMakeOrder(order, false);
		String content = RequestBuilder.getInstance()
				.buildDebitPayData(cardNumber, userName, userid, phone, password,
						money, order.getOrder_id(), verifyCode,
						order.getDesc(), bindToken);
		String payUrl = "https://gamesdk.example/standalone/doDebitQuickpay";
		NetManagerHolder.getRequester().sendRequest(payUrl,
				137, content, payResultListener);
	}

	private void submitBindPay(String bindId, String money, String verifyCode,
			String bankName, String lastNumber, String paytype, int cardType) {
		requestMakeOrder(order, false);
		String content = RequestBuilder.getInstance()
				.buildBindPayData(bindId, money, order.getOrder_id(), verifyCode,
						bankName, lastNumber, order.getDesc(), paytype,
						cardType);
		String payUrl = "https://gamesdk.example/standalone/doBindingQuickpay";
		NetManagerHolder.getRequester().sendRequest(payUrl,
				138, content, payResultListener);
	}

	/**
	 * Asks the server for a new code for the same order id with tag 139. No listener is passed, so
	 * no callback here handles the reply.
	 */
	private void requestVerifyCode(String orderId) {
		String requestData = RequestBuilder.getInstance()
				.buildVerifyCodeData(orderId);
		// no message handler
		String url = "https://gamesdk.example/standalone/againGetVerifycode";
		NetManagerHolder.getRequester().sendRequest(url,
				139, requestData, null);
	}

	/**
	 * Status query for an order with tag 131. PayQueryListener sends it again after one second for
	 * as long as the status stays in progress.
	 */
	private void queryYibaoPay(String orderId) {
		String requestData = RequestBuilder.getInstance()
				.buildPayQueryData(orderId);
		String url = "https://gamesdk.example/standalone/queryYibaoPay";
		NetManagerHolder.getRequester().sendRequest(url,
				131, requestData,
				new PayQueryListener());
	}

	/**
	 * Unbind request with tag 133 for the card held in pendingBindId and pendingPayType;
	 * UnbindListener completes the local removal.
	 */
	private void unbindCard(String bindId, String paytype) {
		showLoading(activity.getString(ResourceHelper.getString(activity, "dk_tip_progress_pay_info")), false);
		String unbindData = RequestBuilder.getInstance()
				.buildUnbindData(bindId, paytype);
		String unbindUrl = "https://gamesdk.example/standalone/unbindQuickpayCard";
		NetManagerHolder.getRequester().sendRequest(unbindUrl,
				133, unbindData,
				new UnbindListener());
	}

	/**
	 * submitStoredParams:<br>
	 * 提交存下来的参数
	 */
	private void submitStoredParams() {
		// Resends the latest attempt with its verify code. currentTag picks the key group, so the
		// keys read here must match those the click listeners wrote, and the order id is the one
		// that attempt created. A tag matching no group sends nothing.
		if (CREDIT_INPUT_TAG.equals(currentTag)) {
			String cardNumber = payParams
					.get("strCreditCardNum");
			String validDate = payParams
					.get("strCreditCardValidDate");
			String cvv2 = payParams
					.get("strCreditCardCvv2");
			String phone = payParams
					.get("strCreditBindPhone");
			String payAmount = payParams
					.get("strCreditPayAmount");
			String verifyCode = payParams
					.get("strCreditVerifyCode");
			submitCreditPay(cardNumber, validDate, cvv2, phone, payAmount,
					verifyCode);
		}
		if (DEBIT_INPUT_TAG.equals(currentTag)) {
			String cardNum = payParams
					.get("strDebitCardNum");
			String userName = payParams
					.get("strDebitUserName");
			String userid = payParams
					.get("strDebitUserid");
			String phone = payParams
					.get("strDebitBindPhone");
			String password = payParams
					.get("strDebitPassword");
			String payAmount = payParams
					.get("strDebitPayAmount");
			String verifyCode = payParams
					.get("strDebitVerifyCode");
			submitDebitPay(cardNum, userName, userid, phone, password,
					payAmount, verifyCode);
		}
		if (CARD_BIND_TAG.equals(currentTag)) {
			String bindId = payParams.get("strBindBindId");
			String payAmount = payParams.get("strBindPayAmount");
			String verifyCode = payParams.get("strBindVerifyCode");
			String bankName = payParams.get("strBindBankName");
			String lastNumber = payParams.get("strBindLastNumber");
			String payType = payParams.get("strBindPayType");
			// The card type was stored as text, so "2" becomes 2 here. Every bound-card pay path
			// writes this entry before a verify dialog can appear.
			int cardType = Integer.valueOf(payParams.get("intBindCardType"));
			submitBindPay(bindId, payAmount, verifyCode, bankName, lastNumber,
					payType, cardType);
		}
	}

	/**
	 * Card lookup with tag 134. Callers pass their own listener because the reply decides which
	 * form follows.
	 */
	private void queryCardInfo(String cardNumber, INetListener listener) {
		String cardQueryData = RequestBuilder.getInstance()
				.buildCardQueryData(cardNumber);
		String cardQueryUrl = "https://gamesdk.example/standalone/getCardInfo";
		NetManagerHolder.getRequester().sendRequest(cardQueryUrl,
				134, cardQueryData, listener);
	}

	// -------------------------------------------------------------------------------------
	// Private utility methods
	// -------------------------------------------------------------------------------------
	// !!!!! Countdown related !!!!!
	protected class CountdownTask implements Runnable {
		/**
		 * Starts at 60; reset to 60 when the count ends or is stopped, and again by
		 * startCountdown.
		 */
		private int seconds = COUNTDOWN_SECONDS;

		public void setSeconds(int seconds) {
			this.seconds = seconds;
		}

		@Override
		public void run() {
			// Each tick while countingDown shows the remaining seconds and posts itself again
			// after 1000 ms. Starting from 60, the button reads 60s, 59s and so on down to 1s, and
			// the 61st tick ends the count.
			if (countingDown) {
				if (seconds > 0) {
					String countdownText = activity.getString(ResourceHelper.getString(activity, "dk_dialog_string_leaving"));
					countdownText += seconds;
					countdownText += "s";
					sendCodeButton.setText(countdownText);
					seconds--;
					sendCodeButton.setTextColor(activity.getResources().getColor(ResourceHelper.getColor(activity, "dk_color_0066cc")));
					handler.postDelayed(this, 1000);
				} else {
					// When the count ends the button is re-enabled with the get-again text and
					// canResend is cleared. startCountdown will not post again until a pay click
					// or the resend button sets it.
					countingDown = false;
					canResend = false;
					seconds = COUNTDOWN_SECONDS;
					sendCodeButton.setEnabled(true);
					sendCodeButton.setText(ResourceHelper.getString(activity, "dk_dialog_string_reget"));
					sendCodeButton.setTextColor(Color
							.parseColor(activity.getString(ResourceHelper.getColor(activity, "dk_color_0066cc"))));
					handler.removeCallbacks(countdownTask);
				}
			} else {
				// Reached when countingDown was cleared by a dialog dismissal or an error path;
				// the button is restored the same way at the next tick.
				sendCodeButton.setEnabled(true);
				sendCodeButton.setText(ResourceHelper.getString(activity, "dk_dialog_string_reget"));
				sendCodeButton.setTextColor(Color
						.parseColor(activity.getString(ResourceHelper.getColor(activity, "dk_color_0066cc"))));
				canResend = false;
				handler.removeCallbacks(countdownTask);
				seconds = COUNTDOWN_SECONDS;
			}
		}
	}

	/**
	 * countingDown is set on every call, but the task is posted only when canResend is true and
	 * countdownStarted is false. countdownStarted then blocks a second post until a pay click or
	 * the resend button clears it, so repeated calls do not start a second tick chain.
	 */
	private void startCountdown() {
		countingDown = true;
		if (canResend && !countdownStarted) {
			sendCodeButton.setEnabled(false);
			countdownStarted = true;
			// The handler is made here if showLoading has not made it yet.
			if (handler == null) {
				handler = new Handler();
			}
			countdownTask.setSeconds(COUNTDOWN_SECONDS);
			handler.post(countdownTask);
		}
	}

	/**
	 * Holds the card number and the form fields captured when the credit form was built.
	 */
	private class CreditPayClickListener implements android.view.View.OnClickListener {
		private String cardNumber;
		private EditText cardPhoneInput;
		private EditText cardValidDateInput;
		private EditText cardCvv2Input;

		public CreditPayClickListener(String strCardNumber, EditText phoneInput,
				EditText validDateInput, EditText cvv2Input) {
			super();
			this.cardNumber = strCardNumber;
			this.cardPhoneInput = phoneInput;
			this.cardValidDateInput = validDateInput;
			this.cardCvv2Input = cvv2Input;
		}

		@Override
		public void onClick(View v) {
			// Validation runs before the fast-click check, so every click on an invalid form shows
			// its error.
			if (validateCreditForm(cardPhoneInput, cardValidDateInput,
					cardCvv2Input) == false) {
				return;
			}
			clearErrorBackgrounds3(cardPhoneInput, cardValidDateInput,
					cardCvv2Input);
			if (ClickGuard.isFastClick()) {
				return;
			}
			order.setOrder_id(RandomUtil.randomString(15));
			payParams.put("strBindVerifyCode", "");
			payParams.put("strCreditVerifyCode", "");
			payParams.put("strDebitVerifyCode", "");
			String amount = order.getPrice();
			String strCardNumber = cardNumber;
			String strValidDate = cardValidDateInput.getText().toString()
					.trim();
			String strCvv2 = cardCvv2Input.getText().toString().trim();
			String strphone = cardPhoneInput.getText().toString().trim();
			String strfour = strCardNumber.substring(strCardNumber.length() - 4);
			// Cache HashMap
			if (payParams == null) {
				payParams = new HashMap<String, String>();
			}
			// These strCredit entries are what submitStoredParams reads back when the credit form
			// is current.
			payParams.put("strCreditCardNum", strCardNumber);
			payParams.put("strCreditCardValidDate", strValidDate);
			payParams.put("strCreditCardCvv2", strCvv2);
			payParams.put("strCreditBindPhone", strphone);
			payParams.put("strCreditPayAmount", amount);
			payParams.put("strCreditVerifyCode", "");
			// Resetting both flags lets the verify dialog that may follow this attempt start a
			// fresh countdown.
			canResend = true;
			countdownStarted = false;
			showLoading(activity.getString(ResourceHelper.getString(activity, "dk_tip_progress_pay_info")), false);
			submitCreditPay(strCardNumber, strValidDate, strCvv2, strphone,
					amount, "");
		}
	}

	private class DebitPayClickListener implements android.view.View.OnClickListener {
		private String cardNumber;
		private EditText cardUserNameInput;
		private EditText cardUserIdInput;
		private EditText cardPhoneInput;
		private EditText cardPasswordInput;

		public DebitPayClickListener(String strCardNumber, EditText userNameInput,
				EditText userIdInput, EditText phoneInput, EditText passwordInput) {
			this.cardNumber = strCardNumber;
			this.cardUserNameInput = userNameInput;
			this.cardUserIdInput = userIdInput;
			this.cardPhoneInput = phoneInput;
			this.cardPasswordInput = passwordInput;
		}

		@Override
		public void onClick(View v) {
			if (validateDebitForm(cardUserNameInput, cardUserIdInput,
					cardPhoneInput, cardPasswordInput) == false) {
				return;
			}
			clearErrorBackgrounds4(cardUserNameInput, cardUserIdInput,
					cardPhoneInput, cardPasswordInput);
			if (ClickGuard.isFastClick()) {
				return;
			}
			order.setOrder_id(RandomUtil.randomString(15));
			payParams.put("strBindVerifyCode", "");
			payParams.put("strCreditVerifyCode", "");
			payParams.put("strDebitVerifyCode", "");
			String amount = order.getPrice();
			String strCardNumber = cardNumber;
			String strUserName = cardUserNameInput.getText().toString().trim();
			String strUserid = cardUserIdInput.getText().toString().trim();
			String strphone = cardPhoneInput.getText().toString().trim();
			String strPassword = cardPasswordInput.getText().toString().trim();
			String strfour = strCardNumber.substring(strCardNumber.length() - 4);
			// Cache HashMap
			if (payParams == null) {
				payParams = new HashMap<String, String>();
			}
			// These strDebit entries are what submitStoredParams reads back when the debit form is
			// current.
			payParams.put("strDebitCardNum", strCardNumber);
			payParams.put("strDebitUserName", strUserName);
			payParams.put("strDebitUserid", strUserid);
			payParams.put("strDebitBindPhone", strphone);
			payParams.put("strDebitPassword", strPassword);
			payParams.put("strDebitPayAmount", amount);
			payParams.put("strDebitVerifyCode", "");
			canResend = true;
			countdownStarted = false;
			showLoading(activity.getString(ResourceHelper.getString(activity, "dk_tip_progress_pay_info")), false);
			submitDebitPay(strCardNumber, strUserName, strUserid, strphone,
					strPassword, amount, "");
		}
	}

	// !!!!! Delete bound card related !!!!!
	private void removeBoundCard() {
		// Applies a confirmed unbind locally. It removes the first card with pendingBindId,
		// selects card 0 of those left, and rebuilds both the page list and the dialog list.
		if (cards == null) {
			return;
		}
		for (int i = 0; i < cards.size(); i++) {
			QuickpayCardInfoData data = cards.get(i);
			if (pendingBindId.equals(data.getBindId())) {
				cards.remove(i);
				break;
			}
		}
		if (cards != null && cards.size() != 0) {
			QuickpayCardInfoData data = cards.get(UNUSED_ZERO);
			data.setChecked(true);
			this.selectedCardIndex = UNUSED_ZERO;
			this.lastSelectedIndex = UNUSED_ZERO;
		}
		populateCardList();
		populateUnbindList();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// With no cards left, the dialog shows its tip text. The page goes back to the bound-card
		// view on the stack, or to the card-number form when popTo returns false.
		if (cards.size() == UNUSED_ZERO) {
			hasCards = false;
			tipText.setVisibility(View.VISIBLE);
			dialogDivider.setVisibility(View.VISIBLE);
			cardListLayout.setVisibility(View.GONE);
			cardListLayout.setVisibility(View.GONE);
			if (viewStack
					.popTo(viewStack.findByTag(CARD_BIND_TAG)) == false) {
				container.removeAllViews();
				showCardNumberInput();
			}
		}
	}

	// Clear background error drawables

	private void clearErrorBackgrounds3(EditText e1, EditText e2, EditText e3) {
		// Restores the normal background on each non-null field; callers pass null for the field
		// they are about to mark as wrong.
		if (e1 != null) {
			e1.setBackgroundResource(ResourceHelper.getDrawable(activity, "dk_payment_edittext_selector"));
		}
		if (e2 != null) {
			e2.setBackgroundResource(ResourceHelper.getDrawable(activity, "dk_payment_edittext_selector"));
		}
		if (e3 != null) {
			e3.setBackgroundResource(ResourceHelper.getDrawable(activity, "dk_payment_edittext_selector"));
		}
	}

	private void clearErrorBackgrounds4(EditText e1, EditText e2, EditText e3,
			EditText e4) {
		if (e1 != null) {
			e1.setBackgroundResource(ResourceHelper.getDrawable(activity, "dk_payment_edittext_selector"));
		}
		if (e2 != null) {
			e2.setBackgroundResource(ResourceHelper.getDrawable(activity, "dk_payment_edittext_selector"));
		}
		if (e3 != null) {
			e3.setBackgroundResource(ResourceHelper.getDrawable(activity, "dk_payment_edittext_selector"));
		}
		if (e4 != null) {
			e4.setBackgroundResource(ResourceHelper.getDrawable(activity, "dk_payment_edittext_selector"));
		}
	}

	// Validate card number
	private boolean validateCardNumber(EditText cardNumberInput) {
		// The trimmed number must be 13 to 19 characters long: 12 fails, while 16 and 19 pass. An
		// empty field gets its own toast, and each failure focuses the field and marks it red.
		String cardNumber = cardNumberInput.getText().toString().trim();
		if ("".equals(cardNumber)) {
			cardNumberInput.requestFocus();
			cardNumberInput
					.setBackgroundResource(ResourceHelper
							.getDrawable(activity, "dk_editview_pay_wrong"));
			ToastUtil.show(activity, activity.getString(ResourceHelper.getString(activity, "dk_toast_input_bank_number")));
			return false;
		}

		if (cardNumber.length() < 13 || cardNumber.length() > 19) {
			cardNumberInput.requestFocus();
			cardNumberInput
					.setBackgroundResource(ResourceHelper
							.getDrawable(activity, "dk_editview_pay_wrong"));
			ToastUtil.show(activity, activity.getString(ResourceHelper.getString(activity, "dk_toast_error_bank_number")));

			return false;
		}
		return true;
	}

	// Validate credit card
	private boolean validateCreditForm(EditText cardPhoneInput,
			EditText cardValidDateInput, EditText cardCvv2Input) {
		// Checks run in a fixed order and stop at the first failure: phone empty, phone not 11
		// digits, phone rejected by PhoneValidator, expiry empty, cvv2 empty, expiry not 4
		// characters, cvv2 not UNUSED_THREE characters. A 10-digit phone with an empty cvv2
		// reports only the phone length. The failing field is focused and marked, and the others
		// get the normal background.
		String phoneNumber = cardPhoneInput.getText().toString().trim();
		String validDate = cardValidDateInput.getText().toString().trim();
		String cvv2 = cardCvv2Input.getText().toString().trim();
		if ("".equals(phoneNumber)) {
			cardPhoneInput.requestFocus();
			clearErrorBackgrounds3(null, cardValidDateInput, cardCvv2Input);
			// Set error background
			cardPhoneInput.setBackgroundResource(ResourceHelper
					.getDrawable(activity, "dk_editview_pay_wrong"));
			ToastUtil.show(activity, activity.getString(ResourceHelper.getString(activity, "dk_toast_input_card_phone")));
			return false;
		} else {
			if (phoneNumber.length() != 11) {
				cardPhoneInput.requestFocus();
				clearErrorBackgrounds3(null, cardValidDateInput, cardCvv2Input);
				// Set error background
				cardPhoneInput.setBackgroundResource(ResourceHelper
						.getDrawable(activity, "dk_editview_pay_wrong"));
				ToastUtil.show(activity, activity.getString(ResourceHelper.getString(activity, "dk_toast_error_credit_phone_length")));
				return false;
			}
			if (PhoneValidator.isInvalidPhone(phoneNumber)) {
				cardPhoneInput.requestFocus();
				clearErrorBackgrounds3(null, cardValidDateInput, cardCvv2Input);
				// Set error background
				cardPhoneInput.setBackgroundResource(ResourceHelper.getDrawable(activity, "dk_editview_pay_wrong"));
				ToastUtil.show(activity, activity.getString(ResourceHelper.getString(activity, "dk_phonenum_rule_error")));
				return false;
			}
		}

		if ("".equals(validDate)) {
			cardValidDateInput.requestFocus();
			clearErrorBackgrounds3(cardPhoneInput, null, cardCvv2Input);
			// Set error background
			cardValidDateInput.setBackgroundResource(ResourceHelper
					.getDrawable(activity, "dk_editview_pay_wrong"));
			ToastUtil.show(activity, activity.getString(ResourceHelper.getString(activity, "dk_toast_input_credit_date")));
			return false;
		}

		if ("".equals(cvv2)) {
			cardCvv2Input.requestFocus();
			clearErrorBackgrounds3(cardPhoneInput, cardValidDateInput, null);
			// Set error background
			cardCvv2Input.setBackgroundResource(ResourceHelper
					.getDrawable(activity, "dk_editview_pay_wrong"));
			ToastUtil.show(activity, activity.getString(ResourceHelper.getString(activity, "dk_toast_input_credit_code")));
			return false;
		}

		// The expiry is checked only for its length, so any four digits pass.
		if (validDate.length() != 4) {
			cardValidDateInput.requestFocus();
			clearErrorBackgrounds3(cardPhoneInput, null, cardCvv2Input);
			// Set error background
			cardValidDateInput.setBackgroundResource(ResourceHelper
					.getDrawable(activity, "dk_editview_pay_wrong"));
			ToastUtil.show(activity, activity.getString(ResourceHelper.getString(activity, "dk_toast_error_credit_date")));
			return false;
		}

		if (cvv2.length() != UNUSED_THREE) {
			cardCvv2Input.requestFocus();
			clearErrorBackgrounds3(cardPhoneInput, cardValidDateInput, null);
			// Set error background
			cardCvv2Input.setBackgroundResource(ResourceHelper
					.getDrawable(activity, "dk_editview_pay_wrong"));
			ToastUtil.show(activity, activity.getString(ResourceHelper.getString(activity, "dk_toast_error_credit_code")));
			return false;
		}
		return true;
	}

	// Validate debit card
	private boolean validateDebitForm(EditText cardUserNameInput,
			EditText cardUserIdInput, EditText cardPhoneInput,
			EditText cardPasswordInput) {
		// Same pattern as the credit form. The phone is checked first (empty, 11 digits,
		// PhoneValidator), then the name must be non-empty, the id number 15 or 18 characters, and
		// the password exactly 6. A 17-character id stops at the id check.
		String phoneNumber = cardPhoneInput.getText().toString().trim();
		String userName = cardUserNameInput.getText().toString().trim();
		String userid = cardUserIdInput.getText().toString().trim();
		String password = cardPasswordInput.getText().toString().trim();
		if ("".equals(phoneNumber)) {
			cardPhoneInput.requestFocus();
			clearErrorBackgrounds4(cardUserNameInput, cardUserIdInput, null,
					cardPasswordInput);
			// Set error background
			cardPhoneInput.setBackgroundResource(ResourceHelper
					.getDrawable(activity, "dk_editview_pay_wrong"));
			ToastUtil.show(activity, activity.getString(ResourceHelper.getString(activity, "dk_toast_input_card_phone")));
			return false;
		} else {
			if (phoneNumber.length() != 11) {
				cardPhoneInput.requestFocus();
				clearErrorBackgrounds4(cardUserNameInput, cardUserIdInput,
						null, cardPasswordInput);
				// Set error background
				cardPhoneInput.setBackgroundResource(ResourceHelper
						.getDrawable(activity, "dk_editview_pay_wrong"));
				ToastUtil.show(activity, activity.getString(ResourceHelper.getString(activity, "dk_toast_error_credit_phone_length")));
				return false;
			}
			if (PhoneValidator.isInvalidPhone(phoneNumber)) {
				cardPhoneInput.requestFocus();
				clearErrorBackgrounds4(cardUserNameInput, cardUserIdInput,
						null, cardPasswordInput);
				// Set error background
				cardPhoneInput.setBackgroundResource(ResourceHelper.getDrawable(activity, "dk_editview_pay_wrong"));
				ToastUtil.show(activity, activity.getString(ResourceHelper.getString(activity, "dk_phonenum_rule_error")));
				return false;
			}
		}
		if ("".equals(userName)) {
			cardUserNameInput.requestFocus();
			clearErrorBackgrounds4(null, cardUserIdInput, cardPhoneInput,
					cardPasswordInput);
			// Set error background
			cardUserNameInput
					.setBackgroundResource(ResourceHelper
							.getDrawable(activity, "dk_editview_pay_wrong"));
			ToastUtil.show(activity, activity.getString(ResourceHelper.getString(activity, "dk_toast_input_debit_name")));
			return false;
		}
		if ("".equals(userid)) {
			cardUserIdInput.requestFocus();
			clearErrorBackgrounds4(cardUserNameInput, null, cardPhoneInput,
					cardPasswordInput);
			// Set error background
			cardUserIdInput.setBackgroundResource(ResourceHelper
					.getDrawable(activity, "dk_editview_pay_wrong"));
			ToastUtil.show(activity, activity.getString(ResourceHelper.getString(activity, "dk_toast_input_debit_userid")));
			return false;
		}
		if (userid.length() != 15 && userid.length() != 18) {
			cardUserIdInput.requestFocus();
			clearErrorBackgrounds4(cardUserNameInput, null, cardPhoneInput,
					cardPasswordInput);
			// Set error background
			cardUserIdInput.setBackgroundResource(ResourceHelper
					.getDrawable(activity, "dk_editview_pay_wrong"));
			ToastUtil.show(activity, activity.getString(ResourceHelper.getString(activity, "dk_toast_error_debit_userid")));
			return false;
		}
		if ("".equals(password)) {
			cardPasswordInput.requestFocus();
			clearErrorBackgrounds4(cardUserNameInput, cardUserIdInput,
					cardPhoneInput, null);
			// Set error background
			cardPasswordInput
					.setBackgroundResource(ResourceHelper
							.getDrawable(activity, "dk_editview_pay_wrong"));
			ToastUtil.show(activity, activity.getString(ResourceHelper.getString(activity, "dk_toast_input_debig_password")));
			return false;
		}
		if (password.length() != 6) {
			cardPasswordInput.requestFocus();
			clearErrorBackgrounds4(cardUserNameInput, cardUserIdInput,
					cardPhoneInput, null);
			// Set error background
			cardPasswordInput
					.setBackgroundResource(ResourceHelper
							.getDrawable(activity, "dk_editview_pay_wrong"));
			ToastUtil.show(activity, activity.getString(ResourceHelper.getString(activity, "dk_toast_error_debit_password")));
			return false;
		}

		return true;
	}

	/**
	 * Checks the typed verify code; after three wrong tries the verify dialog
	 * is closed.
	 */
	private boolean validateVerifyCode() {
		// The stored code for the current form is either the code the pay reply carried or empty.
		String verifyCode = verifyCodeInput.getText().toString().trim();
		String savedCode = null;
		if (CARD_BIND_TAG.equals(currentTag)) {
			savedCode = payParams.get("strBindVerifyCode");
		}
		if (CREDIT_INPUT_TAG.equals(currentTag)) {
			savedCode = payParams
					.get("strCreditVerifyCode");
		}
		if (DEBIT_INPUT_TAG.equals(currentTag)) {
			savedCode = payParams.get("strDebitVerifyCode");
		}
		if ("".equals(verifyCode)) {
			verifyTipText.setVisibility(View.VISIBLE);
			verifyTipText.setText(ResourceHelper.getString(activity, "dk_tip_input_message"));
			verifyCodeInput.setBackgroundResource(ResourceHelper.getDrawable(activity, "dk_editview_pay_wrong"));
			verifyCodeInput.requestFocus();
			return false;
		} else {
			// no stored code: keep the typed one
			if ("".equals(savedCode)) {
				// With no stored code, the typed code is stored and accepted, and
				// submitStoredParams then sends it.
				if (CARD_BIND_TAG.equals(currentTag)) {
					payParams.put("strBindVerifyCode", verifyCode);
				}
				if (CREDIT_INPUT_TAG.equals(currentTag)) {
					payParams.put("strCreditVerifyCode",
							verifyCode);
				}
				if (DEBIT_INPUT_TAG.equals(currentTag)) {
					payParams.put("strDebitVerifyCode",
							verifyCode);
				}
				return true;
			}
			// in case that user input wrong code
			if (verifyCode.equals(savedCode) == false) {
				wrongCodeCount++;
				// The modulo keeps the count in the range 0 to 2. Wrong tries 1 and 2 show 2 and 1
				// tries left; the third brings it back to 0 and closes the dialog, so the next
				// dialog starts from a fresh count.
				wrongCodeCount = wrongCodeCount % UNUSED_THREE;
				if (wrongCodeCount != 0) {
					// set tip message
					verifyTipText.setVisibility(View.VISIBLE);
					verifyTipText.setText(String.format(
							activity.getString(ResourceHelper.getString(activity, "dk_tip_typewrong_timeleft")), UNUSED_THREE - wrongCodeCount));
					verifyCodeInput.setBackgroundResource(ResourceHelper.getDrawable(activity, "dk_editview_pay_wrong"));
					verifyCodeInput.requestFocus();
				} else {
					dismissVerifyDialog();
				}
				return false;
			}
		}
		// Reached only when the typed code equals the stored one.
		return true;
	}

	private void showBindDialog(boolean isBind) {
		// Builds a new dialog on every call and points tipText, dialogDivider and
		// dialogContentLayout at its views, which removeBoundCard and populateUnbindList use
		// later. With isBind the card list with remove buttons is shown; otherwise the tip text is
		// shown.
		final Dialog dialog = CurrentViewRegistry.createDialog(activity);
		dialog.setContentView(ResourceHelper.getLayout(activity, "dk_layout_dialog_bind"));
		tipText = (TextView) dialog.findViewById(ResourceHelper.getId(activity, "dk_dialog_tv_tip_content"));
		Button button = (Button) dialog.findViewById(ResourceHelper.getId(activity, "dk_dialog_btn_cancel"));
		dialogContentLayout = (LinearLayout) dialog.findViewById(ResourceHelper.getId(activity, "dk_dialog_linear_content"));
		// Resize dialog
		if (1 == activity.getResources().getConfiguration().orientation) {
			// Orientation 1 is portrait; the tip then takes 80% of the display width, so a 1080 px
			// display gives 864 px.
			Display display = activity.getWindowManager().getDefaultDisplay();
			tipText.setWidth((int) (display.getWidth() * 0.8));
		}
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialogDivider = dialog.findViewById(ResourceHelper.getId(activity, "dk_dialog_view_divider"));
		if (isBind) {
			tipText.setVisibility(View.GONE);
			dialogContentLayout.setVisibility(View.VISIBLE);
			dialogDivider.setVisibility(View.GONE);
		} else {
			tipText.setVisibility(View.VISIBLE);
			dialogContentLayout.setVisibility(View.GONE);
			dialogDivider.setVisibility(View.VISIBLE);
		}
		dialog.show();
		if (isBind) {
			if (cards != null && cards.size() != 0) {
				populateUnbindList();
			}
		}
	}

	private void confirmUnbind() {
		// The confirm button closes the prompt and sends the unbind for the card held in
		// pendingBindId; the cancel button gets no listener.
		final PayDialog payDialog = PayDialog.getInstance(activity);
		View.OnClickListener cancelListener = null;
		View.OnClickListener confirmListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payDialog.getDialog().dismiss();
				unbindCard(pendingBindId, pendingPayType);
			}
		};
		payDialog.showTwoButtonDialog("温馨提示",
				"解除绑定后,您将无法使用一键支付",
				"取消", cancelListener,
				"确定", confirmListener, false,
				"DKQuickpayView.showCreditUnBindConfirmDialog", false);
	}

	private void showBankList() {
		// Shows the supported-bank table from a fixed JSON array built into the code, one row per
		// bank with credit and debit tick marks. A parse failure only prints the stack trace, and
		// no dialog is shown.
		final Dialog dialog = CurrentViewRegistry.createDialog(activity);
		dialog.setContentView(ResourceHelper.getLayout(activity, "dk_layout_dialog_bind"));
		dialog.setCanceledOnTouchOutside(true);
		ImageView closeButton = (ImageView) dialog.findViewById(ResourceHelper.getId(activity, "dk_dialog_iv_close"));
		Button cancelButton = (Button) dialog.findViewById(ResourceHelper.getId(activity, "dk_dialog_btn_cancel"));
		cancelButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView title = (TextView) dialog.findViewById(ResourceHelper.getId(activity, "dk_dialog_tv_tip_title"));
		title.setText("银行支持列表");
		dialog.findViewById(ResourceHelper.getId(activity, "dk_dialog_view_divider")).setVisibility(View.GONE);
		dialog.findViewById(ResourceHelper.getId(activity, "dk_dialog_tv_tip_content")).setVisibility(View.GONE);
		try {
			final JSONArray banks = new JSONArray("[{\"name\":\"工商银行\",\"credit\":true,\"debit\":true},{\"name\":\"建设银行\",\"credit\":true,\"debit\":true},{\"name\":\"农业银行\",\"credit\":true,\"debit\":false},{\"name\":\"中国银行\",\"credit\":true,\"debit\":true},{\"name\":\"光大银行\",\"credit\":true,\"debit\":true},{\"name\":\"华夏银行\",\"credit\":true,\"debit\":true},{\"name\":\"兴业银行\",\"credit\":true,\"debit\":true},{\"name\":\"邮政储蓄银行\",\"credit\":true,\"debit\":false},{\"name\":\"交通银行\",\"credit\":true,\"debit\":false},{\"name\":\"中信银行\",\"credit\":true,\"debit\":false},{\"name\":\"民生银行\",\"credit\":true,\"debit\":false},{\"name\":\"招商银行\",\"credit\":true,\"debit\":false},{\"name\":\"浦发银行\",\"credit\":true,\"debit\":false},{\"name\":\"深圳发展银行\",\"credit\":true,\"debit\":false},{\"name\":\"上海银行\",\"credit\":true,\"debit\":false},{\"name\":\"北京银行\",\"credit\":true,\"debit\":false},{\"name\":\"东亚银行\",\"credit\":true,\"debit\":false},{\"name\":\"广发银行\",\"credit\":true,\"debit\":false},{\"name\":\"平安银行\",\"credit\":true,\"debit\":false},{\"name\":\"长沙银行\",\"credit\":true,\"debit\":false},{\"name\":\"承德银行\",\"credit\":true,\"debit\":false},{\"name\":\"成都农村商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"重庆农村商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"重庆银行\",\"credit\":true,\"debit\":false},{\"name\":\"大连银行\",\"credit\":true,\"debit\":false},{\"name\":\"东营市商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"鄂尔多斯银行\",\"credit\":true,\"debit\":false},{\"name\":\"福建农村信用社\",\"credit\":true,\"debit\":false},{\"name\":\"贵阳银行\",\"credit\":true,\"debit\":false},{\"name\":\"广州银行\",\"credit\":true,\"debit\":false},{\"name\":\"广州农村商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"湖南省农村信用社\",\"credit\":true,\"debit\":false},{\"name\":\"徽商银行\",\"credit\":true,\"debit\":false},{\"name\":\"河北银行\",\"credit\":true,\"debit\":false},{\"name\":\"杭州银行\",\"credit\":true,\"debit\":false},{\"name\":\"常熟农商银行\",\"credit\":true,\"debit\":false},{\"name\":\"江苏银行\",\"credit\":true,\"debit\":false},{\"name\":\"江阴农商银行\",\"credit\":true,\"debit\":false},{\"name\":\"九江银行\",\"credit\":true,\"debit\":false},{\"name\":\"兰州银行\",\"credit\":true,\"debit\":false},{\"name\":\"龙江银行\",\"credit\":true,\"debit\":false},{\"name\":\"南昌银行\",\"credit\":true,\"debit\":false},{\"name\":\"南京银行\",\"credit\":true,\"debit\":false},{\"name\":\"青海银行\",\"credit\":true,\"debit\":false},{\"name\":\"齐鲁银行\",\"credit\":true,\"debit\":false},{\"name\":\"上海农商银行\",\"credit\":true,\"debit\":false},{\"name\":\"上饶银行\",\"credit\":true,\"debit\":false},{\"name\":\"顺德农商银行\",\"credit\":true,\"debit\":false},{\"name\":\"台州银行\",\"credit\":true,\"debit\":false},{\"name\":\"威海市商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"廊坊银行\",\"credit\":true,\"debit\":false},{\"name\":\"温州银行\",\"credit\":true,\"debit\":false},{\"name\":\"乌鲁木齐银行\",\"credit\":true,\"debit\":false},{\"name\":\"无锡农村商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"宜昌市商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"鄞州银行\",\"credit\":true,\"debit\":false},{\"name\":\"吴江农村商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"尧都农村商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"浙江稠州商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"浙江泰隆商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"浙江民泰商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"赣州银行\",\"credit\":true,\"debit\":false},{\"name\":\"金华银行\",\"credit\":true,\"debit\":false},{\"name\":\"江苏省农村信用社联合社\",\"credit\":true,\"debit\":false},{\"name\":\"山西尧都农村商业银行\",\"credit\":true,\"debit\":false},{\"name\":\"锦州银行\",\"credit\":true,\"debit\":false},{\"name\":\"宁夏银行\",\"credit\":true,\"debit\":false}]");
			ListView bankListView = (ListView) dialog
					.findViewById(ResourceHelper.getId(activity, "dk_dialog_list_view_bind_credit"));
			bankListView.setVisibility(View.VISIBLE);
			View bankHead = LayoutInflater.from(activity)
					.inflate(ResourceHelper.getLayout(activity,
							"dk_payment_item_banklist_head"), null, false);
			// The header row is not selectable and sits above the adapter's positions, so adapter
			// position 0 is the first bank.
			bankListView.addHeaderView(bankHead, null, false);
			bankListView.setBackgroundResource(ResourceHelper.getDrawable(activity, "banklist_bg"));
			bankListView.setAdapter(new BaseAdapter() {
				// Rows are inflated once per position and cached in views. The recycled view
				// passed in is ignored, and scrolling back returns the same row object.
				List<View> views = new ArrayList<View>();

				@Override
				public int getCount() {
					return banks.length();
				}

				@Override
				public Object getItem(int position) {
					try {
						return banks.getJSONObject(position);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public View getView(int position, View view, ViewGroup parent) {
					if (position >= views.size()) {
						view = LayoutInflater.from(activity).inflate(
								ResourceHelper.getLayout(activity, "dk_payment_item_banklist"), null, false);
						try {
							TextView bankName = (TextView) view
									.findViewById(ResourceHelper.getId(activity, "item_banklist_tv_bankname"));
							bankName.setText(banks.getJSONObject(position).getString("name"));

							ImageView creditImage = (ImageView) view
									.findViewById(ResourceHelper.getId(activity, "item_banklist_iv_credit"));
							if (banks.getJSONObject(position).getBoolean("credit")) {
								creditImage
										.setImageResource(ResourceHelper.getDrawable(activity, "new_icon_tick"));
							} else {
								creditImage.setImageResource(ResourceHelper.getDrawable(activity, "new_icon_untick"));
							}

							ImageView debitImage = (ImageView) view
									.findViewById(ResourceHelper.getId(activity, "item_banklist_iv_debit"));
							if (banks.getJSONObject(position).getBoolean("debit")) {
								debitImage
										.setImageResource(ResourceHelper.getDrawable(activity, "new_icon_tick"));
							} else {
								debitImage.setImageResource(ResourceHelper.getDrawable(activity, "new_icon_untick"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						views.add(view);
					}
					return views.get(position);
				}
			});
			dialog.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void showVerifyDialog() {
		// Reuses the existing dialog when there is one, but sets its content again, so every view
		// field and listener below refers to fresh views.
		if (verifyDialog == null) {
			verifyDialog = new Dialog(
					activity, ResourceHelper
					.getStyle(activity, "payment_dialog_style"));
		}
		verifyDialog.setContentView(ResourceHelper
				.getLayout(activity, "dk_layout_dialog_mobile"));
		Button yesBtn = (Button) verifyDialog.findViewById(ResourceHelper.getId(activity, "dk_dialog_btn_pay"));
		Button noBtn = (Button) verifyDialog.findViewById(ResourceHelper.getId(activity, "dk_dialog_btn_cancel"));
		ImageView closeImg = (ImageView) verifyDialog
				.findViewById(ResourceHelper.getId(activity, "dk_dialog_iv_close"));
		verifyCodeInput = (EditText) verifyDialog
				.findViewById(ResourceHelper.getId(activity, "dk_et_bind_mobile_message"));
		sendCodeButton = (Button) verifyDialog
				.findViewById(ResourceHelper.getId(activity, "dk_dialog_btn_bind_message"));
		verifyTipText = (TextView) verifyDialog
				.findViewById(ResourceHelper.getId(activity, "dk_dialog_tv_tip_code"));
		// In bound-card mode the current selection is recorded as the last one before the dialog
		// opens.
		if (CARD_BIND_TAG.equals(currentTag)) {
			lastSelectedIndex = selectedCardIndex;
			bindMode = true;
		}
		// When the attempt allowed a resend, the countdown starts and the button turns grey with
		// the getting text. The first tick, when startCountdown posted one, replaces that text
		// once the current message finishes.
		if (canResend) {
			startCountdown();
		}
		// Disable resend while waiting for the code
		if (canResend) {
			sendCodeButton.setEnabled(false);
			sendCodeButton.setTextColor(activity.getResources().getColor(ResourceHelper.getColor(activity, "dk_color_9c9c9c")));
			sendCodeButton
					.setText(ResourceHelper.getString(activity, "dk_dialog_string_geting"));
		}
		// Resize dialog
		if (1 == activity.getResources().getConfiguration().orientation) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			verifyTipText.setWidth((int) (display.getWidth() * 0.8));
		}
		// Close dialog onclick
		closeImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissVerifyDialog();
			}
		});
		// cancel button onclick
		noBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissVerifyDialog();
			}
		});
		// re-request code
		sendCodeButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Resend clears the field and the tip, and resets both countdown flags so
						// startCountdown posts again. It also clears the stored codes so the next
						// typed code is taken as-is, then asks for a new code for the same order
						// id.
						verifyCodeInput.setText(null);
						verifyTipText.setVisibility(View.INVISIBLE);
						canResend = true;
						countdownStarted = false;
						startCountdown();
						payParams.put("strBindVerifyCode",
								"");
						payParams.put("strCreditVerifyCode",
								"");
						payParams.put("strDebitVerifyCode",
								"");
						requestVerifyCode(order.getOrder_id());
					}
				});
		yesBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickGuard.isFastClick()) {
					return;
				}
				// An invalid code keeps the dialog open with a tip, except on the third wrong try,
				// where validateVerifyCode closes it.
				if (validateVerifyCode() == false) {
					return;
				}
				verifyTipText.setVisibility(View.INVISIBLE);
				verifyCodeInput.setBackgroundResource(ResourceHelper
						.getDrawable(activity, "dk_payment_edittext_selector"));
				showLoading(activity.getString(ResourceHelper.getString(activity, "dk_tip_progress_pay_info")), false);
				// submit stored data
				submitStoredParams();
				// clear stored code
				payParams.put("strBindVerifyCode", "");
				payParams.put("strCreditVerifyCode", "");
				payParams.put("strDebitVerifyCode", "");
			}
		});
		if (verifyDialog.isShowing() == false) {
			verifyDialog.show();
		}
	}

	/**
	 * dismissVerifyDialog:<br>
	 * Closes the verify dialog and clears the stored verify codes.
	 */
	private void dismissVerifyDialog() {
		// When dismiss verify dialog, clear verify code.
		// Re-enter verify code.
		payParams.put("strBindVerifyCode", "");
		// Clearing countingDown makes the running countdown restore the button at its next tick.
		// verifyDialog is set to null so showVerifyDialog builds a new one.
		payParams.put("strCreditVerifyCode", "");
		payParams.put("strDebitVerifyCode", "");
		verifyDialog.dismiss();
		verifyDialog = null;
		if (canResend) {
			countingDown = false;
			canResend = false;
		}
	}

	/**
	 * Call when the page goes away: it dismisses a showing loading dialog, removes the pending
	 * countdown tick and drops the handler, so later calls recreate it.
	 */
	public void release() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (handler != null) {
			if (countdownTask != null) {
				handler.removeCallbacks(countdownTask);
			}
			handler = null;
		}
	}

	/**
	 * Builds but does not show a tip dialog. A null title uses the default tip string, and outside
	 * landscape the text width is ratio times the display width, so 0.8 of 720 px is 576 px.
	 */
	protected Dialog createTipDialog(String title, String tip, double ratio) {
		Dialog dialog = new Dialog(
				activity, ResourceHelper
				.getStyle(activity, "payment_dialog_style"));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(ResourceHelper.getLayout(activity, "dk_payment_layout_dialog"));
		TextView titleTV = (TextView) dialog.findViewById(ResourceHelper.getId(activity, "dk_tv_dialog_tip_title"));
		TextView tipTV = (TextView) dialog.findViewById(ResourceHelper.getId(activity, "dk_tv_dialog_tip_info"));
		if (title == null) {
			titleTV.setText(ResourceHelper.getString(activity, "dk_tip"));
		} else {
			titleTV.setText(title);
		}
		tipTV.setText(tip);
		if (!isLandscape()) {
			tipTV.setWidth((int) (activity.getWindowManager()
					.getDefaultDisplay().getWidth() * ratio));
		}
		return dialog;
	}

	// !!!!! Misc !!!!!
	private void showLoading(final String msg, final boolean cancelable) {
		// The handler is created here on the calling thread's looper if missing. The dialog is
		// built in a posted runnable, so it appears only after the current message finishes; the
		// same handler serves the countdown and status polls.
		if (this.handler == null) {
			this.handler = new Handler();
		}
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					loadingDialog = new LoadingDialog(
							activity);
					loadingDialog.setCancelable(cancelable);
					loadingDialog.showMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void dismissLoading() {
		// Only a dialog that is showing is dismissed and forgotten.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * isLandscape:<br>
	 * Whether the screen is in landscape orientation.
	 */
	public boolean isLandscape() {
		return Configuration.ORIENTATION_LANDSCAPE == activity.getResources()
				.getConfiguration().orientation;
	}

	/**
	 * reportPayFailure:<br>
	 * Reports a failed quick pay order.
	 * 
	 * @param errCode
	 * @param errStatus
	 */
	public void reportPayFailure(int errCode, String errStatus) {
		// Builds the failed-order record from the order's current fields, closes the verify
		// dialog, and hands the record to the pay controller with code 3011.
		DKOrderInfoData orderInfoData = new DKOrderInfoData();
		orderInfoData
				.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_QUICKPAY);
		orderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
		orderInfoData.setDkOrderId(order.order_id);
		orderInfoData.setDkOrderPrice(order.price);
		orderInfoData.setDkOrderProductId(order.item_id);
		orderInfoData.setPayChannelString(order.channel);
		dismissPayDialog();
		SdkManager.getInstance().getController().getPayController().handleRechargeResult(
				3011, orderInfoData);
	}

	/**
	 * reportPaySuccess:<br>
	 * Reports a successful quick pay order.
	 */
	public void reportPaySuccess() {
		// Records the quick pay channel as the last successful one in preferences, reports success
		// with code 3010, closes the verify dialog and shows the success prompt.
		DKOrderInfoData orderInfoData = new DKOrderInfoData();
		orderInfoData
				.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_QUICKPAY);
		orderInfoData.setDkOrderPrice(order.price);
		orderInfoData.setDkOrderProductId(order.item_id);
		orderInfoData.setDkOrderId(order.order_id);
		orderInfoData
				.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
		orderInfoData.setPayChannelString(order.channel);
		PreferenceUtil.getInstance(activity).putString(
				"share_last_thirdpay_success", "quickpay");
		SdkManager.getInstance().getController().getPayController().handleRechargeResult(
				3010, orderInfoData);
		// Dismiss pay dialog
		dismissPayDialog();
		showSuccessDialog();
	}

	/**
	 * showSuccessDialog:<br>
	 * Shows the pay success tip; closing it closes the pay center.
	 */
	public void showSuccessDialog() {
		// The prompt uses the controller's activity rather than this page's activity.
		final PayDialog payDialog = PayDialog.getInstance(SdkManager
				.getInstance().getController().getActivity());
		android.view.View.OnClickListener cancelListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payDialog.getDialog().dismiss();

			}
		};
		payDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						SdkManager.getInstance().getController()
								.getActivity().closePaycenterActivity();
					}
				})
				.setClickListener(cancelListener)
				.showOneButtonDialog("温馨提示",
						"支付成功了,您将获得更多游戏体验,赶快返回游戏吧！",
						"返回游戏", cancelListener, false,
						"DKQuickpayView.showSuccessDialog");
	}

	public View getCurrentView() {
		return currentView;
	}

	private class UnbindListener implements INetListener {
		@Override
		public void onNetResponseErr(int requestTag, int requestId,
				int errorCode, String errorMsg) {
			dismissLoading();
			handleErrorCode(requestTag, requestId, errorCode, errorMsg,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showToast("解绑失败!");
						}
					});
		}

		@Override
		public void onNetResponse(int requestTag, BaseResponse responseData, int requestId) {
			// Tag 133 replies are parsed by parseBindId; a reply without a bind id changes nothing
			// here.
			BindIdResponse response = (BindIdResponse) responseData;
			String unboundId = response.getBindId();
			if (unboundId != null) {
				dismissLoading();
				removeBoundCard();
				// The remembered-card preferences are cleared only when the unbound card is the
				// remembered one, so initCardBindView stops offering it.
				if (unboundId
						.equals(PreferenceUtil.getInstance(activity)
								.getString(KEY_BIND_ID))) {
					PreferenceUtil.getInstance(activity).remove(KEY_DISPLAY);
					PreferenceUtil.getInstance(activity).remove(KEY_BIND_ID);
					PreferenceUtil.getInstance(activity).remove(KEY_BANK_NAME);
					PreferenceUtil.getInstance(activity).remove(KEY_LAST_NUM);
				}
				ToastUtil.show(activity,
								activity.getString(ResourceHelper.getString(activity, "dk_tip_credit_unbind_success")));
			}
		}

		@Override
		public void onDownLoadProgressCurSize(long totalSize, long curSize,
											  int requestId) {
		}

		@Override
		public void onDownLoadStatus(DownLoadStatus status, int requestId) {
		}
	}

	// -------------------------------------------------------------------------------------
	// Network callback listeners
	// -------------------------------------------------------------------------------------

	public class PayResultListener implements INetListener {
		@Override
		public void onNetResponse(int nCMDId, BaseResponse responseData, int clientKey) {
			// nCMDId is the request tag; all three pay tags reach here as the PayResponse built by
			// parsePaymentResult.
			PayResponse response = (PayResponse) responseData;
			// A verify request needs both the flag and a code. The code is stored under the key of
			// the form whose tag sent it, then the dialog opens.
			if (response.isNeedVerifyCode()
					&& (response.getVerifyCode() != null)) {
				dismissLoading();
				switch (nCMDId) {
				case 136:
					payParams.put("strCreditVerifyCode", response
							.getVerifyCode());
					break;
				case 137:
					payParams.put("strDebitVerifyCode", response
							.getVerifyCode());
					break;
				case 138:
					payParams.put("strBindVerifyCode", response
							.getVerifyCode());
					break;
				default:
					break;
				}
				showVerifyDialog();
			} else {
				// Query GSDK order number
				if (response.getPaymentResult() != null
						&& response.getOrderId() != null
						&& (("GSDK" + order.order_id)
								.equals(response.getOrderId()))) {
					// check code, for order status
					if ("3".equals(response.getPaymentResult())) {
						// A result of "3" queues the paid-order request and reports success.
						dismissLoading();
						requestMakeOrder(order, true);
						reportPaySuccess();
						// in case that query result with 'dealing', check again
						// in 2 seconds
					} else if ("1".equals(response.getPaymentResult())) {
						// A result of "1" keeps the loading dialog and queries the status after 2
						// s. showLoading created the handler before the pay request was sent.
						handler.postDelayed(new Runnable() {
							public void run() {
								Log.d("QuickpayPaymentSendS", " ORDER_STATUS_DEALING");
								queryYibaoPay(order.order_id);
							}
						}, 2000);
					} else if ("2".equals(response.getPaymentResult())) {
						// in case that query result with 'fail',report fail
						// information
						dismissLoading();
						reportPayFailure(0, null);
					}
				} else {
					// A reply without a result or with another order id ends here with a retry
					// toast, for example "GSDK" followed by an earlier attempt's id.
					dismissLoading();
					showToast("服务器错误,请重试!");
				}
			}
		}

		@Override
		public void onNetResponseErr(int nCMDId, int clientKey,
				final int merchandiseCode, final String errorMsg) {
			// For errors that handleErrorCode passes on, the countdown is stopped and the order is
			// reported as failed with the error code.
			dismissLoading();
			handleErrorCode(nCMDId, clientKey, merchandiseCode, errorMsg,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (canResend) {
								countingDown = false;
								canResend = false;
							}
							reportPayFailure(merchandiseCode, null);
						}
					});
		}

		@Override
		public void onDownLoadProgressCurSize(long size, long max,
											  int clientKey) {
		}

		@Override
		public void onDownLoadStatus(DownLoadStatus status, int clientKey) {
		}
	}

	public class PayQueryListener implements INetListener {
		@Override
		public void onNetResponse(int nCMDId, BaseResponse responseData, final int clientKey) {
			// Check code
			PayResponse response = (PayResponse) responseData;
			// Same result codes as the pay reply, but polled: "1" queries again after 1 s for as
			// long as it repeats, "2" and "0" report failure, and any other value shows the retry
			// toast.
			if ("3".equals(response.getPaymentResult())) {
				// Pay success
				dismissLoading();
				requestMakeOrder(order, true);
				reportPaySuccess();
			} else if ("1".equals(response.getPaymentResult())) {
				// Query again after 1 second
				handler.postDelayed(new Runnable() {
					public void run() {
						Log.d("QuickpayPaymentOrder", " ORDER_STATUS_DEALING");
						queryYibaoPay(order.order_id);
					}
				}, 1000);
			} else if ("2".equals(response.getPaymentResult())
					|| ("0".equals(response.getPaymentResult()))) {
				dismissLoading();
				reportPayFailure(0, null);
			} else {
				dismissLoading();
				showToast("服务器错误,请重试!");
			}
		}

		@Override
		public void onNetResponseErr(int nCMDId, int clientKey,
				final int merchandiseCode, final String errorMsg) {
			dismissLoading();
			handleErrorCode(nCMDId, clientKey, merchandiseCode, errorMsg,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (canResend) {
								countingDown = false;
								canResend = false;
							}
							// Unlike the pay listener, this one passes the server message on to
							// reportPayFailure.
							reportPayFailure(merchandiseCode, errorMsg);
						}
					});
		}

		@Override
		public void onDownLoadProgressCurSize(long size, long max,
											  int clientKey) {
		}

		@Override
		public void onDownLoadStatus(DownLoadStatus status, int clientKey) {
		}
	}

	protected class SupportBankListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			showBankList();
		}
	}

	protected class BankManageListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (hasCards) {
				showBindDialog(true);
			} else {
				showBindDialog(false);
			}
		}
	}

	protected class AddCardListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// at most three cards can be bound
			if (cards.size() >= UNUSED_THREE) {
				PayDialog.getInstance(
						activity)
						.showOneButtonDialog(
								"温馨提示",
								"您最多能绑定3张卡",
								null,
								null,
								false,
								"DKQuickpayView.layoutOtherCreditOnClickListener");
			} else {
				viewStack.push(container.getChildAt(UNUSED_ZERO));
				container.removeAllViews();
				showCardNumberInput();
			}
		}
	}

	private class BindListListener implements INetListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onNetResponse(int requestTag, BaseResponse responseData, int requestId) {
			// The list is cast to ArrayList, so the parser must return one; the cards then feed
			// refreshCardView.
			BindListResponse response = (BindListResponse) responseData;
			QuickpayPage.this.cards = (ArrayList<QuickpayCardInfoData>) response
					.getBindList();
			if (cards == null || cards.size() == 0) {
				hasCards = false;
			} else {
				hasCards = true;
			}
			refreshCardView();
			dismissLoading();
		}

		@Override
		public void onNetResponseErr(int requestTag, int requestId,
				int errorCode, String errorMsg) {
			// On error only the loading dialog is closed, and the page keeps its previous cards.
			dismissLoading();
		}

		@Override
		public void onDownLoadProgressCurSize(long totalSize, long curSize,
											  int requestId) {
		}

		@Override
		public void onDownLoadStatus(DownLoadStatus status, int requestId) {
		}
	}

	private class PayLinstener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Nothing happens without cards; otherwise a new order id and cleared codes come
			// before payWithBoundCard.
			if (cards == null) {
				return;
			}
			if (cards.size() == 0) {
				return;
			}
			if (ClickGuard.isFastClick()) {
				return;
			}
			order.setOrder_id(RandomUtil.randomString(15));
			payParams.put("strBindVerifyCode", "");
			payParams.put("strCreditVerifyCode", "");
			payParams.put("strDebitVerifyCode", "");
			payWithBoundCard();
		}
	}

	private void populateCardList() {
		// Rebuilds the rows from cards and stores each row view in its card data, so a tap can
		// uncheck the previous row without a rebuild.
		cardListLayout.removeAllViews();
		for (int i = 0; i < cards.size(); i++) {
			final int index = i;
			View cardItemView = LayoutInflater
					.from(activity).inflate(
							ResourceHelper.getLayout(activity, "dk_payment_item_credit_bind"), null,
							false);
			final QuickpayCardInfoData data = cards.get(index);
			data.setView(cardItemView);
			final TextView bankName = (TextView) cardItemView
					.findViewById(ResourceHelper.getId(activity, "dk_item_tv_credit_bind"));
			final CheckBox bindCheckbox = (CheckBox) cardItemView
					.findViewById(ResourceHelper.getId(activity, "dk_item_ck_credit_bind"));
			bankName.setText(data.getCardName() + " , " + "********"
					+ data.getCardLast() + ")");
			bindCheckbox.setChecked(data.isChecked());
			cardItemView.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping row 2 while row 0 is selected unchecks row 0, checks row 2 and makes
					// 2 the last index; tapping the selected row changes nothing.
					selectedCardIndex = index;
					if (selectedCardIndex != lastSelectedIndex) {
						QuickpayCardInfoData lastData = null;
						lastData = cards.get(lastSelectedIndex);
						lastData.setChecked(false);
						View lastCardItemView = lastData.getView();
						CheckBox lastCheckbox = ((CheckBox) lastCardItemView
								.findViewById(ResourceHelper.getId(activity, "dk_item_ck_credit_bind")));
						lastCheckbox.setChecked(false);
						QuickpayCardInfoData currData = cards.get(selectedCardIndex);
						currData.setChecked(true);
						bindCheckbox.setChecked(true);
						lastSelectedIndex = selectedCardIndex;
					}
				}
			});
			cardListLayout.addView(cardItemView);
		}
	}

	private void populateUnbindList() {
		// Rebuilds the remove-card rows. The number text from the layout is used as a format
		// pattern filled with the card's last digits.
		dialogContentLayout.removeAllViews();
		for (int i = 0; i < cards.size(); i++) {
			final int index = i;
			View cardItemView = activity.getLayoutInflater().inflate(
					ResourceHelper.getLayout(activity,
							"dk_payment_item_dialog_bind"), null, false);
			final QuickpayCardInfoData data = cards.get(index);
			TextView bindCardName = (TextView) cardItemView
					.findViewById(ResourceHelper.getId(activity, "dk_item_dialog_tv_credit_name"));
			TextView bindCardNumber = (TextView) cardItemView
					.findViewById(ResourceHelper.getId(activity, "dk_item_dialog_tv_credit_number"));
			Button removeButton = (Button) cardItemView.findViewById(ResourceHelper.getId(activity, "dk_item_ck_credit_bind"));
			String textString = bindCardNumber.getText().toString();
			textString = String.format(textString, data.getCardLast());
			bindCardName.setText(data.getCardName());
			bindCardNumber.setText(textString);
			removeButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The remove button only records the card; the unbind is sent after the
					// confirm dialog.
					pendingBindId = data.getBindId();
					pendingPayType = data.getPayType();
					confirmUnbind();
				}
			});
			dialogContentLayout.addView(cardItemView);
		}
	}

	// -------------------------------------------------------------------------------------
	// Pay related
	// -------------------------------------------------------------------------------------
	private void requestMakeOrder(Order order, boolean isZF) {
		// With isZF false the order data is built before paying; with true, the paid-order data is
		// built after success. Both go out with tag 3 and no listener, so nothing here waits for
		// or reads the reply.
		String requestData = "";
		if (isZF) {
			requestData = RequestBuilder.getInstance()
					.buildPaidOrderData(order.channel, order.order_id, order.price,
						 order.item_id, "", order.desc, order.userdata);
		} else {
			requestData = RequestBuilder.getInstance().buildMakeOrder(order.channel,
					order.order_id, order.price, order.item_id, "", order.desc,
					order.userdata);
		}
		// no message receiver
		String url = "https://gamesdk.example/standalone/makeOrder";
		NetManagerHolder.getRequester().sendRequest(url,
				3, requestData, null);
	}

	private void payWithBoundCard() {
		// Pays with the selected card. Its values go to payParams for a later verify-code resend,
		// and to preferences so the next visit preselects it and initCardBindView can pay with it.
		String amount = order.getPrice();
		String bindId = cards.get(selectedCardIndex).getBindId();
		String bankName = cards.get(selectedCardIndex).getCardName();
		String lastNumber = cards.get(selectedCardIndex).getCardLast();
		String paytype = cards.get(selectedCardIndex).getPayType();
		int cardType = cards.get(selectedCardIndex).getCardType();
		if (payParams == null) {
			payParams = new HashMap<String, String>();
		}
		payParams.put("strBindBindId", bindId);
		payParams.put("strBindPayAmount", amount);
		payParams.put("strBindVerifyCode", "");
		payParams.put("strBindBankName", bankName);
		payParams.put("strBindLastNumber", lastNumber);
		payParams.put("strBindPayType", paytype);
		payParams.put("intBindCardType", String.valueOf(cardType));
		PreferenceUtil.getInstance(activity).putString(KEY_BIND_ID,
				bindId);
		PreferenceUtil.getInstance(activity).putString(KEY_BANK_NAME,
				bankName);
		PreferenceUtil.getInstance(activity).putString(KEY_LAST_NUM,
				lastNumber);
		PreferenceUtil.getInstance(activity).putString(KEY_PAY_TYPE,
				paytype);
		PreferenceUtil.getInstance(activity).putInt(KEY_CARD_TYPE,
				cardType);
		// The display text is the bank name, six stars and the last digits, so a card ending 1234
		// becomes the name followed by ******1234.
		PreferenceUtil.getInstance(activity).putString(KEY_DISPLAY,
				bankName + "******"
						+ lastNumber);
		// Both flags are reset so a verify dialog following this attempt can start its countdown.
		canResend = true;
		countdownStarted = false;
		showLoading(activity.getString(ResourceHelper.getString(activity, "dk_tip_progress_pay_info")), false);
		submitBindPay(bindId, amount, "", bankName, lastNumber, paytype,
				cardType);
	}

	// !!!!! Details handler !!!!!
	protected void showToast(String msg) {
		ToastUtil.show(activity, msg, 1);
	}

	protected void dismissPayDialog() {
		// Closes only the verify dialog, and only when it is showing. It stops the countdown as
		// dismissVerifyDialog does, but leaves the stored codes untouched.
		if (verifyDialog != null && verifyDialog.isShowing()) {
			verifyDialog.dismiss();
			verifyDialog = null;
			if (canResend) {
				countingDown = false;
				canResend = false;
			}
		}
	}

	protected void handleErrorCode(int requestTag, int requestId,
			final int errorCode, final String errorMsg,
			View.OnClickListener finallyListener) {
		// ToastUtil.showNetError gets the first chance; only errors it does not handle reach the
		// switch below.
		boolean isHandled = ToastUtil.showNetError(activity,
						requestTag, requestId, errorCode, errorMsg);
		if (isHandled) {
			return;
		}
		switch (errorCode) {
		// 1001 and 700003 toast the server message, close the verify dialog, and send a back key
		// to the controller's activity to leave the page.
		case 1001:
		case 700003:
			showToast(errorMsg);
			dismissPayDialog();
			SdkManager.getInstance().getController()
					.getActivity().onKeyDown(
							KeyEvent.KEYCODE_BACK, null);
			break;
		// These codes run finallyListener with a null view, or show a generic order-failure toast
		// when no listener was given.
		case 1038:
		case 700001:
			if (finallyListener != null) {
				finallyListener.onClick(null);
			} else {
				showToast("订单失败!");
			}
			break;
		case 600049:
		case 600050:
			// A new order id is made so the next submit does not reuse the rejected one.
			order.setOrder_id(RandomUtil.randomString(15));
			showToast("服务器错误,请重新提交!");
			dismissPayDialog();
			break;
		case 600053:
			showToast("银行卡不支持,请参照支持银行卡列表进行支付!");
			dismissPayDialog();
			SdkManager.getInstance().getController()
					.getActivity().onKeyDown(
							KeyEvent.KEYCODE_BACK, null);
			break;
		case 600116:
			// A message mentioning the verify code keeps the dialog open and clears the typed
			// code; any other message is handled like 1038.
			if (errorMsg.contains("验证码")) {
				showToast("验证码错误,请重新输入验证码!");
				if (verifyCodeInput != null) {
					verifyCodeInput.setText(null);
				}
			} else {
				if (finallyListener != null) {
					finallyListener.onClick(null);
				} else {
					showToast("订单失败!");
				}
			}
			break;
		case 700002:
			showToast("卡校验信息失败,请重新核对卡信息!");
			dismissPayDialog();
			break;
		default:
			// Any other code toasts the server message and closes the verify dialog.
			showToast(errorMsg);
			dismissPayDialog();
			break;
		}
	}
}
