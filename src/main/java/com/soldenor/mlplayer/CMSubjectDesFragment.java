/*
 * Shows a description text and a cloud of tags built from two '|'-separated strings, one of titles
 * and one of ids. updateData only stores the three strings, so it can be called before the view
 * exists, and onActivityCreated renders whatever is stored through updateView. updateView stores
 * and renders at once, so it needs the views found in onActivityCreated. TagAdapter reads the
 * tagTitles and tagIds arrays that updateView fills.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldenor.blxt.R;
import com.soldenor.mlplayer.ui.FlowLayout;

public class CMSubjectDesFragment extends BaseFragment {
    /**
     * Empty by default, so rendering without updateData shows no tags and the placeholder
     * description.
     */
    String mDescription = "";
    String mMarkcontent = "";
    String mMarkid = "";

    FlowLayout tagCloudLayout = null;
    TextView textTagEmpty = null;
    TextView textDesc = null;

    TagAdapter tagAdapter = null;

    private String[] tagTitles = null;
    private String[] tagIds = null;

    public static CMSubjectDesFragment newInstance() {
        CMSubjectDesFragment f = new CMSubjectDesFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_courseinfo_desc, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        tagCloudLayout = (FlowLayout) getView().findViewById(R.id.tagLayout);
        textTagEmpty = (TextView) getView().findViewById(R.id.emptyText);
        textDesc = (TextView) getView().findViewById(R.id.desc);

        updateView(mDescription, mMarkcontent, mMarkid);
    }

    public void updateData(String des, String mkd, String mkid)
    {
        mDescription = des;
        mMarkcontent = mkd;
        mMarkid = mkid;
    }

    public void updateView(String des, String mkd, String mkid)
    {
        mDescription = des;
        mMarkcontent = mkd;
        mMarkid = mkid;

        // No tag text gives empty arrays; otherwise both strings are split on '|', escaped because
        // split takes a regex. Example: "a|b|c" with "1|2|3" gives three tags, and since
        // String.split drops trailing empty strings, "a|b|" gives two.
        if (mMarkcontent == null || mMarkcontent.length() == 0) {
            tagTitles = new String[0];
            tagIds = new String[0];
        }
        else {
            tagTitles = mMarkcontent.split("\\|");
            tagIds = mMarkid.split("\\|");
        }

        // One adapter per fragment is set again on each render; notifyDataSetChanged makes the
        // layout read the new arrays.
        if (tagAdapter == null)
            tagAdapter = new TagAdapter();
        tagCloudLayout.setAdapter(tagAdapter);

        tagAdapter.notifyDataSetChanged();

        // getCount is 0 both when there are no tags and when the title and id counts differ, e.g.
        // "a|b" with "1", and either way the empty label is shown.
        if (tagAdapter.getCount() == 0) {
            textTagEmpty.setVisibility(View.VISIBLE);
        }
        else {
            textTagEmpty.setVisibility(View.GONE);
        }

        // The placeholder is also written back into mDescription.
        if (mDescription==null || mDescription.length() ==0) {
            mDescription = getString(R.string.justempty);
        }

        textDesc.setText(mDescription);
    }

    public class TagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Titles and ids must pair one to one; any mismatch shows no tags at all rather than
            // some of them.
            return tagTitles.length==tagIds.length ? tagTitles.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return tagTitles;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates only when there is no view to reuse; the ViewHolder kept in the tag saves
            // the findViewById on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_courseinfo_tag, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.textView.setText(tagTitles[position]);

            return convertView;
        }
    }

    public static class ViewHolder {
        TextView textView;
    }
}
