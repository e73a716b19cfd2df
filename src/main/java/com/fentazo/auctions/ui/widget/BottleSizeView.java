/*
 * Offers four bottle-size tiles that toggle independently. The chosen sizes are kept in a list,
 * and each tile shows its state through a selected or default icon plus the view's selected flag.
 * Taps arrive in onClick, which maps the tile id to a BottleType and toggles it through
 * selectBottle, while clear resets everything. The enum converts between the types and fixed
 * string keys.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentazo.auctions.bidalotcoinauction.R;

import java.util.ArrayList;
import java.util.List;

public class BottleSizeView extends LinearLayout implements View.OnClickListener {

	public enum BottleType {
		SMALL, NORMAL, MAGNUM, BIGGEST;
		
		/**
		 * Maps each type to its string key; getValue performs the reverse mapping.
		 */
		@Override
		public String toString() {
			switch (this) {
			case SMALL:
				return "less_than_bottle";

			case NORMAL:
				return "bottle";

			case MAGNUM:
				return "magnum";

			case BIGGEST:
				return "magnum_plus";
				
			default:
				return null;
			}
		}
		
		public static BottleType getValue(String s) {
			if ("less_than_bottle".equals(s)) {
				return SMALL;
			} else if ("bottle".equals(s)) {
				return NORMAL;
			} else if ("magnum".equals(s)) {
				return MAGNUM;
			} else if ("magnum_plus".equals(s)) {
				return BIGGEST;
			}
			
			// Null or any unrecognised key falls back to SMALL; for example "Bottle" with a
			// capital letter also does, since the matching is case-sensitive.
			return SMALL;
		}
	}
	
	/**
	 * Holds each selected type at most once, in the order chosen; selectBottle avoids duplicates
	 * by adding a type only when it is absent.
	 */
	private List<BottleType> mSelectedBottles = new ArrayList<BottleType>();
	
	private View mLayoutSmall;
	private View mLayoutNormal;
	private View mLayoutMagnum;
	private View mLayoutBiggest;

	private ImageView mBottleSmallImageView;
	private ImageView mBottleNormalImageView;
	private ImageView mBottleMagnumImageView;
	private ImageView mBottleBiggestImageView;

	public BottleSizeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public BottleSizeView(Context context) {
		this(context, null);
	}

	public BottleSizeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * A tap toggles: selectBottle returns true only when the type was just added, and only then is
	 * the id-based selected look applied; on deselect, unselectBottleByType has already restored
	 * the default icon.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		boolean selected;
		if (id == R.id.layoutBiggest) {
			selected = selectBottle(BottleType.BIGGEST);
		} else if (id == R.id.layoutMagnum) {
			selected = selectBottle(BottleType.MAGNUM);
		} else if (id == R.id.layoutNormal) {
			selected = selectBottle(BottleType.NORMAL);
		} else if (id == R.id.layoutSmall) {
			selected = selectBottle(BottleType.SMALL);
		} else {
			selected = false;
		}
		if (selected) {
			selectBottle(v.getId());
		}
	}
	
	/**
	 * Returns the live list, not a copy, so changes by the caller alter the selection without
	 * updating the icons.
	 */
	public List<BottleType> getSelectedBottles() {
		return mSelectedBottles;
	}

	public void clear() {
		clearBottles();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_bottle_size,
				this);

		mBottleSmallImageView = (ImageView) findViewById(R.id.imgSmall);
		mBottleNormalImageView = (ImageView) findViewById(R.id.imgNormal);
		mBottleMagnumImageView = (ImageView) findViewById(R.id.imgMagnum);
		mBottleBiggestImageView = (ImageView) findViewById(R.id.imgBiggest);

		mLayoutSmall = findViewById(R.id.layoutSmall);
		mLayoutSmall.setOnClickListener(this);

		mLayoutNormal = findViewById(R.id.layoutNormal);
		mLayoutNormal.setOnClickListener(this);

		mLayoutMagnum = findViewById(R.id.layoutMagnum);
		mLayoutMagnum.setOnClickListener(this);

		mLayoutBiggest = findViewById(R.id.layoutBiggest);
		mLayoutBiggest.setOnClickListener(this);
	}

	/**
	 * Empties the selection and returns every tile to its default icon and unselected state in one
	 * pass.
	 */
	private void clearBottles() {
		Resources resources = getResources();
		mSelectedBottles.clear();
		
		mBottleSmallImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_bottle_small_default));
		mBottleNormalImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_bottle_medium_default));
		mBottleMagnumImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_bottle_large_default));
		mBottleBiggestImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_bottle_magnum_default));
		
		mLayoutSmall.setSelected(false);
		mLayoutNormal.setSelected(false);
		mLayoutMagnum.setSelected(false);
		mLayoutBiggest.setSelected(false);
	}
	
	/**
	 * Public toggle: returns true if type is now selected and false if it was removed, and the
	 * icons follow through the ByType helpers.
	 */
	public boolean selectBottle(BottleType type) {
		boolean hasBottle = false;
		for (BottleType bottleType : mSelectedBottles) {
			if (bottleType == type) {
				hasBottle = true;
				break;
			}
		}
		
		if (hasBottle) {
			// type is an enum object, so this calls remove(Object) and deletes the entry rather
			// than an index.
			mSelectedBottles.remove(type);
			unselectBottleByType(type);
			return false;
		} else {
			mSelectedBottles.add(type);
			selectBottleByType(type);
			return true;
		}
	}
	
	/**
	 * Same effect as selectBottleByType but keyed by the tile's view id; ids outside the four
	 * tiles change nothing.
	 */
	private void selectBottle(int resId) {
		Resources resources = getResources();
		if (resId == R.id.layoutBiggest) {
			mBottleBiggestImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_bottle_magnum_selected));
			mLayoutBiggest.setSelected(true);
		} else if (resId == R.id.layoutMagnum) {
			mBottleMagnumImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_bottle_large_selected));
			mLayoutMagnum.setSelected(true);
		} else if (resId == R.id.layoutNormal) {
			mBottleNormalImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_bottle_medium_selected));
			mLayoutNormal.setSelected(true);
		} else if (resId == R.id.layoutSmall) {
			mBottleSmallImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_bottle_small_selected));
			mLayoutSmall.setSelected(true);
		}
	}
	
	/**
	 * MAGNUM uses the large drawables and BIGGEST the magnum drawables, matching the id-based
	 * method and clearBottles.
	 */
	private void selectBottleByType(BottleType type) {
		Resources resources = getResources();
		switch (type) {
		case SMALL:
			mBottleSmallImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_bottle_small_selected));
			mLayoutSmall.setSelected(true);
			break;
		case NORMAL:
			mBottleNormalImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_bottle_medium_selected));
			mLayoutNormal.setSelected(true);
			break;
		case MAGNUM:
			mBottleMagnumImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_bottle_large_selected));
			mLayoutMagnum.setSelected(true);
			break;
		case BIGGEST:
			mBottleBiggestImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_bottle_magnum_selected));
			mLayoutBiggest.setSelected(true);
			break;
		}
	}
	
	private void unselectBottleByType(BottleType type) {
		Resources resources = getResources();
		switch (type) {
		case SMALL:
			mBottleSmallImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_bottle_small_default));
			mLayoutSmall.setSelected(false);
			break;
		case NORMAL:
			mBottleNormalImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_bottle_medium_default));
			mLayoutNormal.setSelected(false);
			break;
		case MAGNUM:
			mBottleMagnumImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_bottle_large_default));
			mLayoutMagnum.setSelected(false);
			break;
		case BIGGEST:
			mBottleBiggestImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_bottle_magnum_default));
			mLayoutBiggest.setSelected(false);
			break;
		}
	}
}
