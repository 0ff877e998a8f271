/*
 * Backs a filterable list of entries, each row showing an image read from the app's assets and a
 * name. The adapter keeps the full list and a filtered list. getCount, getItem and getView read
 * only the filtered one, which starts as the very same list object. Calling
 * getFilter().filter(text) runs ItemFilter: performFiltering builds the subset of the full list
 * whose names contain the text, and publishResults swaps that subset in and refreshes the view.
 * Entries whose visible flag is false are dimmed, not removed.
 */
package work.shion.pokeseek.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import work.shion.pokeseek.R;
import work.shion.pokeseek.model.PokemonListItem;
import work.shion.pokeseek.util.PokemonUtil;

public class PokemonListAdapter extends ArrayAdapter<PokemonListItem> implements Filterable {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<PokemonListItem> list;
    private List<PokemonListItem> filteredList;
    private ItemFilter mFilter = new ItemFilter();

    public PokemonListAdapter(Context context, List<PokemonListItem> list) {
        // ArrayAdapter's own item storage stays empty, because the overrides below serve every
        // item from the lists held here; ArrayAdapter's add or remove methods therefore do not
        // change what is shown.
        super(context, 0);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        // Both fields point at the caller's list, so changes the caller makes to it show up
        // directly until a filter result replaces filteredList.
        this.filteredList = list;
    }

    @Override
    public int getCount() {
        return this.filteredList.size();
    }

    @Override
    public PokemonListItem getItem(int position) {
        return this.filteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when filtering moves it to
        // another row.
        return position;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row already holds its ViewHolder in the tag, which saves repeating the
        // findViewById lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.pokemon_list_item, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.list_image);
            holder.tv = (TextView) convertView.findViewById(R.id.list_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PokemonListItem item = getItem(i);
        try {
            // The path comes from the item id, e.g. id 7 gives "pokemon/007.png". If the open
            // fails, the ImageView is not cleared, so a recycled row keeps the previous row's
            // image.
            InputStream is = context.getAssets().open(PokemonUtil.getImagePath(item.getId()));
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            holder.iv.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        holder.tv.setText(item.getName());
        // Alpha is set in both branches because a recycled row would otherwise keep the alpha of
        // the item it last showed.
        if (!item.isVisible()) {
            convertView.setAlpha(0.3f);
        } else {
            convertView.setAlpha(1f);
        }
        return convertView;
    }

    private static class ViewHolder {
        public ImageView iv;
        public TextView tv;
    }

    private class ItemFilter extends Filter {
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // A null or empty constraint restores the full list.
            if (constraint == null || constraint.length() == 0) {
                result.values = list;
                result.count = list.size();
            } else {
                ArrayList<PokemonListItem> nlist = new ArrayList<PokemonListItem>();
                for (PokemonListItem p : list) {
                    // A case-sensitive substring test on the display name, e.g. the text "a" keeps
                    // every name containing a lowercase a.
                    if(p.getName().contains(constraint.toString())) {
                        nlist.add(p);
                    }
                }
                result.values = nlist;
                result.count = nlist.size();
            }
            return result;
        }
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs performFiltering on a worker thread and publishResults on the UI thread,
            // so filteredList is replaced only on the UI thread.
            filteredList = (ArrayList<PokemonListItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
