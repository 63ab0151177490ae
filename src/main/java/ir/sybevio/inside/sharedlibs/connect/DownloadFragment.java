/*
 * Builds the list of content files a user may download and hands the chosen groups to the hosting
 * activity. The manifest JSON comes either from the saved instance state or, after reload asks the
 * host to fetch it, through loadJson. Each listed file is checked against the activation data and
 * any local copy by size, version and hash, and the files still needed are grouped by title. The
 * State field decides which views are visible, and setState hides the old state's views before
 * showing the new one's. onAttach must run before onCreateView, because the host reference and
 * context it sets are used when the views are built and when the manifest is loaded.
 */
package ir.sybevio.inside.sharedlibs.connect;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import app.network.DownloadCallback;
import app.network.FileHasher;
import app.util.AppContext;
import app.util.LayoutResIds;
import app.util.StringUtils;

import ir.sybevio.root.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that lists the file groups of the content manifest which need
 * downloading and lets the user choose which of them to download.
 */
public class DownloadFragment extends Fragment implements DownloadCallback  {

    /**
     * Each label equals its constant's name, so the string written in onSaveInstanceState can be
     * turned back into a constant with valueOf when the view is rebuilt.
     */
    enum State {
        START               ("START"),
        FETCH_NET           ("FETCH_NET"),
        FETCH_FAILED        ("FETCH_FAILED"),
        CHOOSE              ("CHOOSE"),
        NOTHING_TO_CHOOSE   ("NOTHING_TO_CHOOSE"),
        SELECTED            ("SELECTED"),
        ;

        private final String label;

        State(String label) {
            this.label =label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Read by the click listeners and the error callbacks, and written only through setState.
     */
    private volatile State state = State.START;

    /**
     * Null until loadJson has run; after that it holds the groups shown in the list and scanned by
     * the download button.
     */
    private FileGroupList fileGroups = null;

    private Context context;
    private FragmentHost listener;

    /**
     * Raw manifest text, kept so that a recreated fragment can rebuild its list from the instance
     * state without fetching again.
     */
    private String savedJson = null;

    RecyclerView recyclerView;
    ViewGroup resultContainer;
    ViewGroup progressContainer;
    ProgressBar progressBar;
    Button downloadButton;
    Button retryButton;

    /**
     * Fade-in duration for the list, read from the platform's short animation time in onCreate.
     */
    private int reloadDelayMs;

    public DownloadFragment() {
    }

    /**
     * With saved manifest text, rebuilds the list directly; otherwise it enters FETCH_NET, which
     * shows the progress view, and asks the host to start fetching. A host that has already
     * detached gets no request.
     */
    private void reload() {

        if (StringUtils.hasText(savedJson)) {
            try {
                loadJson(new JSONObject(savedJson));
            } catch (JSONException e) {
                e.printStackTrace();
                savedJson = null;
                reload();
            }
        } else {
            setState(State.FETCH_NET);
            if (listener != null) {
                listener.startFetch();
            }
        }

    }

    /**
     * Only FETCH_NET and FETCH_FAILED own views that must be hidden again on leaving. The old
     * state is undone before the new one is set up, so re-entering the same state still ends with
     * its view visible.
     */
    private void setState(State state) {
        State old = this.state;
        // undo the views of the old state
        this.state = state;
        switch (old) {
            case FETCH_NET:
                progressContainer.setVisibility(View.GONE);
                break;
            case FETCH_FAILED:
                retryButton.setVisibility(View.GONE);
                break;
        }
        // establish new state
        switch (state) {
            case FETCH_NET:
                progressContainer.setVisibility(View.VISIBLE);
                break;
            case FETCH_FAILED:
                retryButton.setVisibility(View.VISIBLE);
                break;
            // With nothing left to download, the host is told to cancel instead of showing an
            // empty list.
            case NOTHING_TO_CHOOSE:
                listener.onCancel();
                break;
            case CHOOSE:
                // A CHOOSE restored from instance state before any manifest is loaded shows
                // nothing here; the later loadJson call enters CHOOSE again, this time with
                // groups.
                if (fileGroups != null && fileGroups.size() > 0) {
                    resultContainer.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(new GroupAdapter(fileGroups));
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));

                    // Starting the list fully transparent and animating it to opaque fades it in;
                    // the null listener clears any listener left on the view's animator.
                    recyclerView.setAlpha(0);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.animate().alpha(1)
                            .setDuration(reloadDelayMs)
                            .setListener(null);
                }
                break;
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DownloadFragment.
     */
    public static DownloadFragment newInstance() {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement FragmentHost; otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof FragmentHost) {
            listener = (FragmentHost) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnActivityFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            savedJson = savedInstanceState.getString("downloadfragment_json", null);
        }
        reloadDelayMs = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_download, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setVisibility(View.GONE);

        resultContainer = (ViewGroup) view.findViewById(R.id.result_container);
        resultContainer.setVisibility(View.GONE);

        progressBar     = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The container is taken as the progress bar's parent, so toggling it hides or shows the
        // bar together with everything else in that parent.
        progressContainer   = (ViewGroup) progressBar.getParent();
        progressContainer.setVisibility(View.GONE);

        // Refresh icon drawn at action bar size and placed at the right end of the retry button.
        IconDrawable refreshIcon = new IconDrawable(context, FontAwesomeIcons.fa_refresh)
                .colorRes(LayoutResIds.resId).actionBarSize();

        retryButton = (Button) view.findViewById(R.id.retry_button);
        retryButton.setCompoundDrawablesWithIntrinsicBounds(null, null, refreshIcon, null);
        retryButton.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks count only after a failed fetch, so taps during a fetch or after loading
                // start nothing.
                if (state == State.FETCH_FAILED) {
                    reload();
                }
            }
        });

        downloadButton = (Button) view.findViewById(R.id.download_button);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the groups whose check box is still ticked and passes only those to the
                // host. With none ticked, the click does nothing.
                FileGroupList selectedList = new FileGroupList();
                for (FileGroup group : fileGroups) {
                    if (group.selected) {
                        selectedList.add(group);
                    }
                }
                if (selectedList.size() > 0) {
                    if (listener != null) {
                        listener.onItemLoaded(selectedList);
                    }

                }
            }
        });
        // restore the state saved with the instance, if any
        State startState = State.START;
        // The state string was written by onSaveInstanceState. Restoring it first puts the right
        // views up, and reload then refreshes them from the saved manifest or a new fetch.
        if (savedInstanceState != null) {
            String stateStr = savedInstanceState.getString("downloadfragment_state");
            if (StringUtils.hasText(stateStr)) {
                startState = State.valueOf(stateStr);
            }
        }
        setState(startState);
        reload();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // With the host reference gone, reload skips the fetch request if it runs after detaching.
        context = null;
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("downloadfragment_state", state.toString());

        // Manifest text is saved only when present, matching the hasText check in reload.
        if (StringUtils.hasText(savedJson)) {
            outState.putString("downloadfragment_json", savedJson);
        }
    }

    /**
     * Each top-level key is a product title whose value is its manifest object; a key whose value
     * is not an object is reported and skipped. The raw text is saved first, so even a partly
     * parsed manifest can be restored later.
     */
    public void loadJson(JSONObject json) {
        savedJson = json.toString();

        Iterator<String> it = json.keys();
        ArrayList<ContentManifest> manifests = new ArrayList<ContentManifest>();
        while (it.hasNext()) {
            String title = it.next();
            try {
                JSONObject item = json.getJSONObject(title);
                ContentManifest manifest = new ContentManifest(item, title);
                manifests.add(manifest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // get the activation data
        Activation act = Activation.create(context);
        FileGroupList groupList = new FileGroupList();
        for (ContentManifest manifest : manifests) {
            // The populated manifest's file list supplies the local records that each manifest
            // file is matched against by name below.
            ContentManifest filled = act.populate(manifest);

            if (filled == null) {
                // no activation data for this product: report it and skip its files
                String str = getString(R.string.no_activation) + " " + manifest.getProductId();
                Toast.makeText(context, str, Toast.LENGTH_SHORT ).show();
                continue;
            }
            // A manifest without a "files" object lists no files.
            if (manifest.getFiles() == null)
                continue;

            // Outcome for each file: with no matching record or no internal copy, it is listed
            // with download false; with a copy whose length, version or hash differs, it is listed
            // with download true; with a matching copy, it is left out.
            for (ContentManifest.ManifestFile file : manifest.getFiles()) {
                // Find matching local file
                ContentManifest.ManifestFile localFile = null;
                for (ContentManifest.ManifestFile f : filled.getFiles()) {
                    // match on file name
                    if (f.fileName.equals(file.fileName)) {
                        localFile = f;
                        break;
                    }
                }
                boolean download = false;
                // a file is listed unless an up-to-date local copy exists
                boolean required = true;

                // if we do not have a local file then we need to download
                if (localFile != null) {
                    File local = AppContext.findInternalFile(file.getFilePath());
                    if (local != null) {
                        // Example: manifest size 2048 and version 3 against a local length of 2048
                        // and record version 3 trips neither test, so the hash decides. A local
                        // length of 2000, or a record version of 2, marks the file for download
                        // without hashing.
                        download = local.length() != file.size || file.version > localFile.version;
                        // if we have a file and length matches then we need to validate its hash
                        if (!download) {
                            String hash = null;
                            try {
                                // The hash is upper-cased before comparing, so it matches only an
                                // upper-case hash in the manifest. A failed or empty hash counts
                                // as a mismatch and forces the download.
                                hash = FileHasher.computeHash(local);
                                if (StringUtils.hasText(hash)) {
                                    hash = hash.toUpperCase();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (StringUtils.isEmpty(hash) || !hash.equals(file.hash)) {
                                download = true;
                            }
                        }
                        if (!download) {
                            required = false;
                        }
                    }
                }

                if (required) {
                    // Files are grouped by their title, and the manifest's product id is passed as
                    // the group's title; the download flag feeds the group's hint.
                    groupList.addEntry(file, manifest.getProductId(), download);
                }
            }
        }
        this.fileGroups = groupList;
        // only the next stage if we have something to download
        if (groupList.size() > 0 ) {
            setState(State.CHOOSE);
        } else {
            setState(State.NOTHING_TO_CHOOSE);
        }
    }

    /**
     * Only a fetch in progress turns into FETCH_FAILED, which reveals the retry button; the toast
     * appears in any state.
     */
    @Override
    public void showFetchError(int resId) {
        // allow a retry
        switch (state) {
            case FETCH_NET:
                setState(State.FETCH_FAILED);
                break;
        }
        Toast.makeText(context, getString(R.string.fetch_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same transition as showFetchError, but the message says no files were found.
     */
    @Override
    public void showNoFilesError(int resId) {
        // allow a retry
        switch (state) {
            case FETCH_NET:
                setState(State.FETCH_FAILED);
                break;
        }
        Toast.makeText(context, getString(R.string.no_files_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    /**
     * FileGroup is a group of manifest files sharing the same title,
     * together with their total size, so the user can choose per group
     * what to download.
     */
    public static class FileGroup {
        private ArrayList<ContentManifest.ManifestFile> files = null;
        private String name;
        private String title;
        private long totalSize;
        /**
         * Starts false. addEntry ticks each new group, and the row's check box listener keeps it
         * in step with the user.
         */
        private boolean selected;
        /**
         * Stays true only while every added file came with full set; a single file without it
         * clears the hint for good.
         */
        private boolean hint;

        public FileGroup(String name, String title) {
            this.name = name;
            this.title = title;
            this.totalSize = 0;
            this.hint = true;
        }

        public void addFile(ContentManifest.ManifestFile file, boolean full) {
            if (this.files == null) {
                files = new ArrayList<ContentManifest.ManifestFile>();
            }
            files.add(file);
            // The total sums manifest sizes in bytes, which the adapter converts to megabytes for
            // display.
            totalSize += file.size;
            if (!full) {
                hint = false;
            }
        }

        public long getTotalSize() {
            return this.totalSize;
        }

        public String getName() {
            return this.name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public static class FileGroupList extends ArrayList<FileGroup> {
        /**
         * Linear search by file title. The first file with a title creates its group, ticks it,
         * and fixes the group's title to the product id passed with that file. Later files with
         * the same title join that group, even when they come from another product.
         */
        public void addEntry(ContentManifest.ManifestFile file, String title, boolean active) {
            FileGroup group = null;
            for(FileGroup g : this) {
                if (g.getName().equals(file.title)) {
                    group = g;
                    break;
                }
            }
            if (group == null) {
                // add group to list
                group = new FileGroup(file.title, title);
                add(group);
                group.setSelected(true);
            }
            group.addFile(file, active);
        }
    }

    public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        private ArrayList<FileGroup> groups;

        public GroupAdapter(ArrayList<FileGroup> groups) {
            this.groups = groups;
        }

        @Override
        public void onBindViewHolder(GroupAdapter.GroupViewHolder holder, int position)
        {
            // access the data set
            FileGroup group = groups.get(position);
            // The holder gets its group before setChecked, because setChecked fires
            // onCheckedChanged and would otherwise write into the group this recycled holder
            // showed before.
            holder.setGroup(group);

            // update view from data
            holder.checkBox.setText(group.name);
            holder.checkBox.setChecked(group.isSelected());
            // hint shown when every file of the group replaces an existing local copy
            holder.hintView.setVisibility(group.hint ? View.VISIBLE : View.GONE);

            // add hint for size
            double sizeMb = group.getTotalSize();
            sizeMb /= (1024.0 * 1024.0);
            sizeMb = Math.ceil(sizeMb * 100.0) / 100.0;
            String format = "%.2f";
            if (sizeMb >= 3.0) {
                format = "%.1f";
                if (sizeMb >= 10.0) {
                    format = "%.0f";
                }
            }
            String sizeLabel = String.format(format, sizeMb);
            holder.sizeText.setText(getString(R.string.group_size_format, sizeLabel));
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_file_group, parent, false);
            return new GroupViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        /**
         * Class to represent individual data items in view
         */
        public class GroupViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener
        {
            private FileGroup group;

            public CheckBox checkBox;
            public TextView sizeText;
            public TextView hintView;

            public GroupViewHolder(View view)
            {
                super(view);

                checkBox = (CheckBox) view.findViewById(R.id.group_checkbox);
                sizeText = (TextView) view.findViewById(R.id.group_size);
                hintView = (TextView) view.findViewById(R.id.group_hint);

                // The listener is registered once per holder; only the group behind it changes on
                // each bind.
                checkBox.setOnCheckedChangeListener(this);
            }

            public void setGroup(FileGroup group) {
                this.group = group;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the tick back into the group, so the download button sees the user's
                // choice.
                group.setSelected(isChecked);
            }
        }
    }

}
