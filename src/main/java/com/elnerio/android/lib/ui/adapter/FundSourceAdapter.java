/*
 * Supplies rows for an AdapterView from one list that holds either PaymentMethod or FundSource
 * objects, told apart per item with instanceof. A method row shows only its name. A source row
 * shows an icon, a description and a delete button, in reversed order for right-to-left layouts.
 * The list is shared by reference, so removeItem changes the caller's list. The select listener
 * can be replaced after construction.
 */
package com.elnerio.android.lib.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.ActivityUtils;
import com.elnerio.android.lib.checkout.FormatUtil;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.model.CardFundSource;
import com.elnerio.android.lib.model.CreditCardFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PaymentMethod;
import com.elnerio.android.lib.ui.GradientButtonDrawable;

import java.util.List;

/**
 * Rows of a list screen: the payment methods offered (item id = the screen each leads to, 0 for
 * PayPal), or the user's saved fund sources, each with a delete button. In the saved list the row
 * and its delete button carry the row's position as their view id, which the listeners read.
 */
public final class FundSourceAdapter extends BaseAdapter {
	private final Context context;
	private final List items;
	private final View.OnClickListener deleteListener;
	/**
	 * Not final, because setSelectListener can replace it after construction.
	 */
	private View.OnClickListener selectListener;

	public FundSourceAdapter(Context context, List<PaymentMethod> methods) {
		// Method lists get no listeners, and their rows are told apart by getItemId.
		this(context, methods, null, null);
	}

	public FundSourceAdapter(Context context, List fundSources, View.OnClickListener deleteListener,
			View.OnClickListener selectListener) {
		this.context = context;
		this.items = fundSources;
		this.deleteListener = deleteListener;
		this.selectListener = selectListener;
	}

	public void setSelectListener(View.OnClickListener selectListener) {
		this.selectListener = selectListener;
		// Rebuilds the rows so that the new listener is attached to each of them.
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		// The caller has to refresh the list afterwards. Row and delete ids are positions, and
		// every item after this one moves down by one.
		items.remove(position);
	}

	public List getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		Object item = items.get(position);
		// Any item that is not a PaymentMethod is cast to FundSource. For example, a method with
		// screen id 7 reports item id 7.
		return item instanceof PaymentMethod ? ((PaymentMethod) item).getScreenId() : ((FundSource) item).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; a fresh row is built on every call.
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinimumHeight(ActivityUtils.dpToPx(50));
		TextView text = new TextView(context);
		text.setTextColor(0xFF221F1F);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		Object item = items.get(position);
		// Method rows end here, with no icon, delete button or click listener.
		if (item instanceof PaymentMethod) {
			text.setText(((PaymentMethod) item).getName());
			row.addView(text);
			return row;
		}
		FundSource fs = (FundSource) item;
		ImageView icon = new ImageView(context);
		icon.setImageBitmap(ResourceUtil.getBitmap(fs.getIconResource()));
		text.setText(describe(fs));
		text.setPadding(ActivityUtils.dpToPx(10), 0, ActivityUtils.dpToPx(10), 0);
		Button delete = new Button(context);
		delete.setText(ResourceUtil.getString2(R.string.delete_button));
		delete.setTextColor(0xFFFFFFFF);
		delete.setBackgroundDrawable(new GradientButtonDrawable());
		// Using the position as the view id lets one shared listener find the item through getId.
		// For example, tapping delete in the third row passes a view with id 2.
		delete.setId(position);
		delete.setOnClickListener(deleteListener);
		row.setId(position);
		row.setOnClickListener(selectListener);
		// Zero width with weight 1 lets the text take all the space the icon and the button leave.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		// In right-to-left layouts the children are added in reverse, so the icon stays on the
		// side where reading starts.
		if (AppSession.isRtl()) {
			row.addView(delete);
			row.addView(text, textParams);
			row.addView(icon, ActivityUtils.dpToPx(48), ActivityUtils.dpToPx(30));
		} else {
			row.addView(icon, ActivityUtils.dpToPx(48), ActivityUtils.dpToPx(30));
			row.addView(text, textParams);
			row.addView(delete);
		}
		return row;
	}

	/** What a row shows of a saved source: a card's last digits, a PayPal e-mail, or its name. */
	public static String describe(FundSource fs) {
		// The credit card check comes first, so a credit card shows "**** " plus its last digits
		// before any e-mail check.
		if (fs instanceof CreditCardFundSource) {
			return "**** " + ((CreditCardFundSource) fs).getLastFourDigits();
		}
		// An empty or missing e-mail falls through to the source's name.
		if (fs instanceof CardFundSource && !FormatUtil.isEmpty(((CardFundSource) fs).getEmail())) {
			return ((CardFundSource) fs).getEmail();
		}
		return fs.getName();
	}
}
