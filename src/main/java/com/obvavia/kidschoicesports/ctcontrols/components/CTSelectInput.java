package com.obvavia.kidschoicesports.ctcontrols.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.activities.interfaces.ICTParentContainer;
import com.obvavia.kidschoicesports.ctcontrols.containers.CTContainerClear;
import com.obvavia.kidschoicesports.ctcontrols.containers.CTContainerStyled;
import com.obvavia.kidschoicesports.enums.XLayoutAttribute;
import com.obvavia.kidschoicesports.util.ColorUtils;
import com.obvavia.kidschoicesports.util.FileUtils;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.util.SeedUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CTSelectInput extends CTContainerClear implements
		View.OnClickListener {

	public static final int SINGLE_SELECT_MODE = 0;
	public static final int MULTI_SELECT_MODE = 1;

	private ArrayList<OnItemSelectedListener> listeners;
	private CTContainerClear mClearContainer;
	private HashMap<String, CTContainerStyled> mAllItems;
	private CTContainerStyled mSelectedItem;
	private HashMap<String, CTContainerStyled> mSelectedItems;
	private CTComponentText mInputLabel;
	private int mCurrentMode = SINGLE_SELECT_MODE;
	private final int mRightIconMargin = 10;
	private int mIconSize = 10;
	private int selected_background_color;
	private int selected_text;
	private int unselected_background_color;
	private int unselected_text;
	private String mSingleSelectIcon = "ind_select_single.png";
	private String mMultiSelectIcon = "ind_select_multi.png";

	public CTSelectInput(Context context, ICTParentContainer parent,
			XLayoutAttribute att, String label, List<String> items, int mode) {
		super(context, parent, att);
		mCurrentMode = mode;
		mIconSize = getIconSize();
		setComponentColors();
		instantiateObjects();
		if (label != null) {
			this.setInputLabel(label);
		}
		if (items != null) {
			for (String item : items) {
				this.addItem(item);
			}
		}

	}

	// ----------------------------------
	// Extra Constructors
	// ----------------------------------

	/**
	 * Construct a new CTSelectInput with a label and no items
	 * 
	 * @param context
	 * @param parent
	 * @param mode
	 * @param label
	 */
	public CTSelectInput(Context context, ICTParentContainer parent, int mode,
			String label) {
		this(context, parent, XLayoutAttribute.Padding, label, null, mode);
	}

	/**
	 * Construct a new CTSelectInput with no label or items
	 * 
	 * @param context
	 * @param parent
	 * @param mode
	 */
	public CTSelectInput(Context context, ICTParentContainer parent, int mode) {
		this(context, parent, XLayoutAttribute.Padding, null, null, mode);
	}

	/**
	 * Construct a new CTSelectInput with items and a label
	 * 
	 * @param context
	 * @param parent
	 * @param mode
	 * @param label
	 * @param items
	 */
	public CTSelectInput(Context context, ICTParentContainer parent, int mode,
			String label, List<String> items) {
		this(context, parent, XLayoutAttribute.Padding, label, items, mode);
	}

	/**
	 * Construct a new CTSelectInput with items, no label
	 * 
	 * @param context
	 * @param parent
	 * @param mode
	 * @param items
	 */
	public CTSelectInput(Context context, ICTParentContainer parent, int mode,
			List<String> items) {
		this(context, parent, mode, null, items);
	}

	// ----------------------------------
	// Public Methods
	// ----------------------------------

	public void setInputLabel(String label) {
		if (!(getChildAt(0) instanceof CTComponentText)) {
			mInputLabel = new CTComponentText(this.getContext(), this);
			mInputLabel.setText(label);
			mInputLabel.setTypeface(null, Typeface.BOLD);
			mInputLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			this.addView(mInputLabel, 0);
		} else {
			mInputLabel = (CTComponentText) getChildAt(0);
			mInputLabel.setText(label);
		}
	}

	/**
	 * Adds an item to the end of the list
	 * 
	 * @param itemname
	 */
	public void addItem(String itemname) {
		this.addItem(itemname, false, null);
	}

	/**
	 * Adds an item to the end of the list
	 * 
	 * @param itemname
	 * @param selected
	 */
	public void addItem(String itemname, boolean selected) {
		this.addItem(itemname, selected, null);
	}

	public void addItem(String itemname, Object tag) {
		this.addItem(itemname, false, tag);
	}

	/**
	 * Adds an item to the list
	 * 
	 * @param itemname
	 *            - the value or text of the item
	 * @param selected
	 *            - is this item selected or not
	 * @param tag
	 *            - the tag to associate to this item, used for onClick events
	 */
	public void addItem(String itemname, boolean selected, Object tag) {
		// In single-select mode the first item added is always selected, so the list never starts
		// with nothing chosen. Later items keep the selected flag given by the caller.
		if (mAllItems.size() == 0 && mCurrentMode == SINGLE_SELECT_MODE) {
			selected = true;
		}
		// Each item's views are nested as item → rl → (clr1 → text, clr2 → icon).
		// getTextComponentFromItem, getIconComponentFromItem and addSelectionIcon all reach these
		// views by child index, so the order of the addView calls below must stay as it is.
		final RelativeLayout rl = new RelativeLayout(this.getContext());
		rl.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		CTContainerStyled item = new CTContainerStyled(this.getContext(),
				mClearContainer);
		CTContainerClear clr1, clr2;

		clr1 = new CTContainerClear(this.getContext(), item); // Text
		clr2 = new CTContainerClear(this.getContext(), item); // Icon
		// The ids are needed because clr2 is placed with RIGHT_OF clr1's id inside the
		// RelativeLayout.
		clr1.setId(R.id.gen_id_1);
		clr2.setId(R.id.gen_id_2);

		// ----text container set up
		final CTComponentText text = new CTComponentText(this.getContext(),
				clr1, XLayoutAttribute.Edge);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT); // try wrap width
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		clr1.setLayoutParams(rlp);

		rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT); // try wrap width
		rlp.addRule(RelativeLayout.RIGHT_OF, clr1.getId());
		clr2.setLayoutParams(rlp);
		clr2.setMinimumWidth(mIconSize);

		item.setOrientation(LinearLayout.HORIZONTAL);
		item.setBottomMargin(0);
		item.setTopMargin(0);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		lp.gravity = Gravity.LEFT;

		// ---- text set up
		text.setPadding(
				SeedUtils.getScaledPixels(mRightIconMargin, getContext()), 0,
				SeedUtils.getScaledPixels(mRightIconMargin, getContext()), 0);
		text.setLayoutParams(lp);
		text.setText(itemname);
		text.setMaxLines(100);
		text.setGravity(Gravity.LEFT);
		// Once laid out, limit the text width so it fits beside the icon
		text.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						text.setMaxWidth(rl.getWidth()
								- (mIconSize + SeedUtils.getScaledPixels(
										mRightIconMargin, getContext())));
						text.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		clr1.addView(text);
		rl.addView(clr1);

		// ---- secondary image contiainer set up
		rl.addView(clr2);
		// ---- add components
		item.addView(rl);
		// The icon must be added before select or unselect runs below, because both look up the
		// icon by child index.
		this.addSelectionIcon(item);

		if (selected) {
			// selectItem runs first so mSelectedItem points at the new item. The loop then
			// unselects only older items. The new item is not yet in mAllItems, and unselectItem
			// clears mSelectedItem only when it equals the item passed in.
			selectItem(item);

			// just selected this item
			if (mCurrentMode == SINGLE_SELECT_MODE) {
				// in single mode we must de-select what ever may already be
				// selected
				Collection<CTContainerStyled> items = mAllItems.values();
				for (CTContainerStyled obj : items) {
					unselectItem(obj);
				}
			}
		} else {
			unselectItem(item);
		}
		item.setTag(tag);
		item.setOnClickListener(this);

		mClearContainer.addView(item);
		// Items are keyed by their display text. Adding a second item with the same name replaces
		// the map entry, but both views stay in mClearContainer.
		mAllItems.put(itemname, item);
	}

	/**
	 * Select a specific item with the given name. Note that if the state of
	 * this item is Selected and the mode is in Single Select then all other
	 * items are de-selected automatically.
	 * 
	 * @param name
	 *            - the name of the item to (de)select
	 * @param isSelected
	 *            - whether or not the item is selected or de-selected,
	 *            'Selected' more properly means the item is in the selected
	 *            state (darkened, icon selected)
	 */
	public void setSelected(String name, boolean isSelected) {
		// Unknown names are ignored. In single mode, selecting one name unselects every other item
		// by comparing their titles.
		if (mAllItems.get(name) != null) {
			if (isSelected) {
				selectItem(mAllItems.get(name));
			} else {
				unselectItem(mAllItems.get(name));
			}
			if (mCurrentMode == SINGLE_SELECT_MODE && isSelected) {
				Collection<CTContainerStyled> items = mAllItems.values();
				for (CTContainerStyled item : items) {
					if (!getTitleFromItem(item).equals(name)) {
						// we must de-selected some other items, in single mode
						// only one item can be selected
						unselectItem(item);
					}
				}
			}
		}
	}

	/**
	 * Removes an item from the list
	 * 
	 * @param itemname
	 * @returns the item removed, or null if none was found
	 */
	public CTContainerStyled removeItem(String itemname) {
		if (mAllItems.get(itemname) != null) {
			// The item is unselected before removal so it no longer appears in mSelectedItem or
			// mSelectedItems. Removing an unknown name returns null.
			unselectItem(mAllItems.get(itemname));
		}
		CTContainerStyled item = mAllItems.remove(itemname);
		mClearContainer.removeView(item);
		return item;
	}

	/**
	 * De-selects all objects in the list
	 */
	public void clearSelected() {
		Collection<CTContainerStyled> items = mAllItems.values();
		for (CTContainerStyled item : items) {
			unselectItem(item);
		}
	}

	/**
	 * Selects all objects in the list
	 */
	public void selectAll() {
		Collection<CTContainerStyled> items = mAllItems.values();
		for (CTContainerStyled item : items) {
			// In single mode each call to selectItem overwrites mSelectedItem, so only the last
			// item iterated stays recorded as selected, even though every item is drawn as
			// selected.
			selectItem(item);
		}
	}

	/**
	 * Returns all currently selected items.
	 * 
	 * @return
	 */
	public List<String> getSelectedItems() {
		// Titles come from each item's current text, not from the map key.
		List<String> result = new ArrayList<String>();
		if (mCurrentMode == SINGLE_SELECT_MODE) {
			if (mSelectedItem != null) {
				result.add(getTitleFromItem(mSelectedItem));
			}
		} else {
			Collection<CTContainerStyled> items = mSelectedItems.values();
			for (CTContainerStyled item : items) {
				result.add(getTitleFromItem(item));
			}
		}
		return result;
	}

	/**
	 * Gets the selected item, only available in single select mode, otherwise
	 * you will get null
	 * 
	 * @return
	 */
	public String getSelectedItem() {
		return (mCurrentMode == MULTI_SELECT_MODE || mSelectedItem == null) ? null
				: getTitleFromItem(mSelectedItem);
	}

	/**
	 * Returns a list of all CTContainerStyle elements
	 * 
	 * @return
	 */
	public List<CTContainerStyled> getAllItems() {
		ArrayList<CTContainerStyled> result = new ArrayList<CTContainerStyled>();
		// This reads the view children, so the order is insertion order. The map-based accessors
		// have no defined order.
		for (int i = 0; i < mClearContainer.getChildCount(); i++) {
			result.add((CTContainerStyled) mClearContainer.getChildAt(i));
		}
		return result;
	}

	public void setSelectedItemBackgroundColor(int color) {
		selected_background_color = color;
	}

	public void setUnselectedItemBackgroundColor(int color) {
		unselected_background_color = color;
	}

	public void setSelectedItemTextColor(int color) {
		selected_text = color;
	}

	public void setUnselectedItemTextColor(int color) {
		unselected_text = color;
	}

	/**
	 * Sets all selected colors for items based on current member variables
	 * 
	 * This should be called after re-setting any of the color variables so that
	 * the changes can take affect.
	 */
	public void overrideColors() {
		for (Iterator<CTContainerStyled> it = mAllItems.values().iterator(); it
				.hasNext();) {
			CTContainerStyled item = it.next();
			getTextComponentFromItem(item).setTextColor(unselected_text);
			item.setBackgroundColor(unselected_background_color);
		}
		if (mCurrentMode == SINGLE_SELECT_MODE && mSelectedItem != null) {
			getTextComponentFromItem(mSelectedItem).setTextColor(selected_text);
			mSelectedItem.setBackgroundColor(selected_background_color);
		} else {
			for (Iterator<CTContainerStyled> it = mSelectedItems.values()
					.iterator(); it.hasNext();) {
				CTContainerStyled item = it.next();
				getTextComponentFromItem(item).setTextColor(selected_text);
				item.setBackgroundColor(selected_background_color);
			}
		}
	}

	public boolean isItemSelected(String itemname) {
		// An unknown name is never selected
		return mAllItems.containsKey(itemname) && isItemSelected(mAllItems.get(itemname));
	}

	public void addOnItemSelectedListener(OnItemSelectedListener listener) {
		listeners.add(listener);
	}

	public void setMultiSelectIcon(String name) {
		mMultiSelectIcon = name;
		// The icon size is recomputed from the new file, but icons already added keep their old
		// size and image.
		mIconSize = getIconSize();
	}

	public void setSingleSelectIcon(String name) {
		mSingleSelectIcon = name;
		mIconSize = getIconSize();
	}

	public int getItemCount() {
		return mAllItems.size();
	}

	// ----------------------------------
	// Private Methods
	// ----------------------------------
	private void setComponentColors() {
		// Colours come from the skin settings, with the given hex strings used when a key is
		// missing.
		selected_background_color = ColorUtils.parseColorSetting(getSettings()
				.getString("SelectInputBackOn", "#ff000000"));
		selected_text = ColorUtils.parseColorSetting(getSettings().getString(
				"SelectInputTextOn", "#ffaaaaaa"));
		unselected_background_color = ColorUtils.parseColorSetting(getSettings()
				.getString("SelectInputBackOff", "#ffaaaaaa"));
		unselected_text = ColorUtils.parseColorSetting(getSettings().getString(
				"SelectInputTextOff", "#ffffffff"));
	}

	private void instantiateObjects() {
		mSelectedItems = new HashMap<String, CTContainerStyled>();
		mAllItems = new HashMap<String, CTContainerStyled>();
		// mClearContainer holds only item views, because getAllItems casts every child to
		// CTContainerStyled.
		mClearContainer = new CTContainerClear(this.getContext(), this,
				XLayoutAttribute.Edge);
		mClearContainer.setTopMargin(SeedUtils.getScaledPixels(2,
				getContext()));
		listeners = new ArrayList<OnItemSelectedListener>();

		addView(mClearContainer);
		mClearContainer.setTopPadding(0);
	}

	private void unselectItem(CTContainerStyled item) {
		item.setBackgroundColor(unselected_background_color);
		getTextComponentFromItem(item).setTextColor(unselected_text);
		// only set hidden if we have added the icon
		if (((ViewGroup) item.getChildAt(0)).getChildCount() > 1) {
			getIconComponentFromItem(item).setVisibility(View.INVISIBLE);
		}

		if (mCurrentMode == SINGLE_SELECT_MODE) {
			if (mSelectedItem == item) {
				mSelectedItem = null;
			}
		} else {
			// Multi-select entries are keyed by title, so renaming an item's text would leave a
			// stale key.
			mSelectedItems.remove(getTitleFromItem(item));
		}
	}

	private void selectItem(CTContainerStyled item) {
		item.setBackgroundColor(selected_background_color);
		getTextComponentFromItem(item).setTextColor(selected_text);
		getIconComponentFromItem(item).setVisibility(View.VISIBLE);

		if (mCurrentMode == SINGLE_SELECT_MODE) {
			mSelectedItem = item;
		} else {
			mSelectedItems.put(getTitleFromItem(item), item);
		}
	}

	private void addSelectionIcon(final CTContainerStyled item) {
		// Child 1 of the row RelativeLayout is clr2, the icon container made in addItem.
		CTContainerClear clr = (CTContainerClear) ((ViewGroup) item
				.getChildAt(0)).getChildAt(1);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		CTComponentIcon icon;
		if (mCurrentMode == SINGLE_SELECT_MODE) {
			icon = new CTComponentIcon(getContext(), mSingleSelectIcon);
		} else {
			icon = new CTComponentIcon(getContext(), mMultiSelectIcon);
		}
		clr.addView(icon);
		lp.gravity = Gravity.LEFT;
		lp.weight = 1;
		lp.setMargins(0, 0,
				SeedUtils.getScaledPixels(mRightIconMargin, getContext()), 0);

		icon.setLayoutParams(lp);
		icon.setMinimumHeight(mIconSize);
		icon.setMinimumWidth(mIconSize);
		icon.setMaxHeight(mIconSize);
		icon.setMaxWidth(mIconSize);

		// Icons start hidden. Only selectItem makes them visible.
		icon.setVisibility(View.INVISIBLE);

		// allow icon click events to trigger the view item click event
		// but of course some how without causing the endless loop/overflow
		// {imagecomponent.onclick => performClick() => onclick => }
		icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				item.performClick();
			}
		});
	}

	// ----------------------------------
	// Static Methods
	// ----------------------------------
	public static CTComponentIcon getIconComponentFromItem(
			CTContainerStyled item) {
		// Index path: item → rl (0) → clr2 (1) → icon (0).
		return (CTComponentIcon) ((ViewGroup) ((ViewGroup) item.getChildAt(0))
				.getChildAt(1)).getChildAt(0);
	}

	public static CTComponentText getTextComponentFromItem(
			CTContainerStyled item) {
		// Index path: item → rl (0) → clr1 (0) → text (0).
		return (CTComponentText) ((ViewGroup) ((ViewGroup) item.getChildAt(0))
				.getChildAt(0)).getChildAt(0);
	}

	public static String getTitleFromItem(CTContainerStyled item) {
		return getTextComponentFromItem(item).getText().toString();
	}

	// ----------------------------------
	// Implemented / Inherited Methods
	// ----------------------------------
	@Override
	public void onClick(View v) {

		boolean isSelected = false;
		// In single mode a click always ends with the clicked item selected, even if it already
		// was, and listeners get isSelected true. In multi mode the click toggles the item.
		if (mCurrentMode == SINGLE_SELECT_MODE) {
			Collection<CTContainerStyled> items = mAllItems.values();
			for (CTContainerStyled obj : items) {
				unselectItem(obj);
			}
			isSelected = true;
			selectItem((CTContainerStyled) v);
		} else {
			if (isItemSelected((CTContainerStyled) v)) {
				unselectItem((CTContainerStyled) v);
			} else {
				selectItem((CTContainerStyled) v);
				isSelected = true;
			}
		}
		// notify
		notifyListeners(getTitleFromItem((CTContainerStyled) v), isSelected, v,
				getSelectedItems());
	}

	private boolean isItemSelected(CTContainerStyled item) {

		if (mCurrentMode == SINGLE_SELECT_MODE) {
			// Compared by identity with the one stored item.
			return (item == mSelectedItem);
		} else {
			return mSelectedItems.containsValue(item);
		}
	}

	private void notifyListeners(String name, boolean isSelected, View v,
			List<String> currentlySelected) {
		for (OnItemSelectedListener listener : listeners) {
			listener.OnItemSelected(name, isSelected, v, currentlySelected);
		}
	}

	private int getIconSize() {
		// The path is cache/skins/<selected skin>/<icon file>. %1$s is filled with the icon name
		// for the current mode.
		StringBuilder sb = new StringBuilder(FileUtils.getCacheDirectory(
				this.getContext(), "skins", false, true).getPath());
		sb.append("/");
		sb.append(SeedPreferences.getSelectedSkin(this.getContext()));
		sb.append("/%1$s");
		FileInputStream fs = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		String logoPath;
		if (mCurrentMode == SINGLE_SELECT_MODE) {
			logoPath = String.format(sb.toString(), mSingleSelectIcon);
		} else {
			logoPath = String.format(sb.toString(), mMultiSelectIcon);
		}
		// inJustDecodeBounds reads only the image dimensions, so no bitmap is allocated. Only the
		// height is used, because the icon is square-constrained by min and max width and height.
		opts.inJustDecodeBounds = true;
		try {
			fs = new FileInputStream(logoPath);
			BitmapFactory.decodeStream(fs, null, opts);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return SeedUtils.getScaledSkinDimension(opts.outHeight,
				this.getContext());
	}

	// ----------------------------------
	// Nested Interfaces
	// ----------------------------------
	/**
	 * Interface to Implement for people interested in when an item is
	 * selected/unselected
	 */
	public interface OnItemSelectedListener {
		public void OnItemSelected(String itemname, boolean isSelected, View v,
				List<String> currentlySelected);
	}
}
