/*
 * Shows StaggeredGridItem bitmaps in a grid through the shared ItemAdapter. Every item uses the
 * one staggered_grid_item layout and is bound by an ImageItemHolder, which only sets the image.
 */
package app.clientlist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.async.ItemAdapter;
import app.res.LayoutIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.shared.data.StaggeredGridItem;

public class StaggeredGridAdapter extends ItemAdapter<StaggeredGridItem> {
	/**
	 * The image view is both the content view and the transition view. The holder passes false as
	 * undoable and reports NoUndo.
	 */
	public static class ImageItemHolder extends ItemViewHolder<StaggeredGridItem> {
		protected ImageView imageView;

		@SuppressWarnings("rawtypes")
		public ImageItemHolder(Context context, View contentView, long itemId, ItemCallback callback) {
			super(context, contentView, false, itemId, callback);

			imageView = (ImageView) contentView.findViewById(ViewIds.grid_image);
		}

		@Override
		protected void bindContent(StaggeredGridItem item) {
			// item must be non-null, since its bitmap is read directly.
			imageView.setImageBitmap(item.bitmap);
		}

		@Override
		public View getContentView() {
			return imageView;
		}

		@Override
		public View getTransitionView() {
			return imageView;
		}

		@Override
		public UndoBehavior getUndoBehavior() {
			return UndoBehavior.NoUndo;
		}

		@Override
		protected String getTransitionName(StaggeredGridItem item) {
			// Null items get no transition name. Otherwise the item id names the transition.
			return item != null ? Long.toString(item.getId()) : null;
		}

		@Override
		protected int getUndoTextId() {
			return -1;
		}
	}

	private int layoutId = LayoutIds.staggered_grid_item;

	@SuppressWarnings("rawtypes")
	public StaggeredGridAdapter(FragmentActivity context, List<StaggeredGridItem> items, ItemListener listener) {
		super(context, items, false, listener);
	}

	@Override
	protected int getLayoutId(int type) {
		// type is ignored, so every view type shares one layout.
		return layoutId;
	}

	@Override
	protected ItemViewHolder<StaggeredGridItem> createViewHolder(Context context, View container,
																 ItemCallback<StaggeredGridItem> callback, int type)
	{
		// Every holder gets the same item id, 100.
		return new ImageItemHolder(context, container, 100, callback);
	}
}
