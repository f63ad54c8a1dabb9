/*
 * Shows region names in a RecyclerView, each row with its name, a logo looked up by that name, and
 * a remove button. A remove click goes to the RemoveRegionListener with the row's current position
 * and name. The listener decides whether to call removeRegion, which drops the entry from the list
 * and animates the row out.
 */
package pl.dradetro.app.ui.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import pl.dradetro.app.R;

public class RegionAdapter extends RecyclerView.Adapter<RegionAdapter.RegionHolder> {

	/**
	 * The list passed in is stored as is, so removeRegion also removes the entry from the caller's
	 * list.
	 */
	private List<String> regions;
	private HashMap<String, Integer> regionLogos;
	private RemoveRegionListener listener;

	public RegionAdapter(List<String> regions, HashMap<String, Integer> regionLogos, RemoveRegionListener listener) {
		this.regions = regions;
		this.regionLogos = regionLogos;
		this.listener = listener;
	}

	@Override
	public RegionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region, parent, false);
		return new RegionHolder(view);
	}

	@Override
	public void onBindViewHolder(RegionHolder holder, int position) {
		holder.region.setText(regions.get(position));
		// Every region name needs an entry in the logo map: get returns null for a missing name,
		// and unboxing that null to int throws.
		holder.logo.setImageResource(regionLogos.get(regions.get(position)));
		// The position is read at click time, so rows removed above this one are taken into
		// account. A null listener ignores the click, and so does a row already being removed.
		holder.remove.setOnClickListener(view -> {
			int adapterPosition = holder.getAdapterPosition();
			if(listener != null && adapterPosition != RecyclerView.NO_POSITION)
				listener.removeRegion(adapterPosition, regions.get(adapterPosition));
		});
	}

	@Override
	public int getItemCount() {
		return regions.size();
	}

	public void removeRegion(int position) {
		// The list shrinks before notifyItemRemoved, so getItemCount already matches the change
		// the RecyclerView is told about.
		regions.remove(position);
		notifyItemRemoved(position);
	}

	static class RegionHolder extends RecyclerView.ViewHolder {
		TextView region;
		ImageView logo;
		ImageView remove;

		public RegionHolder(View itemView) {
			super(itemView);

			region = (TextView) itemView.findViewById(R.id.region);
			logo = (ImageView) itemView.findViewById(R.id.logo);
			remove = (ImageView) itemView.findViewById(R.id.removeBtn);
		}
	}

	public interface RemoveRegionListener {
		void removeRegion(int position, String region);
	}
}
