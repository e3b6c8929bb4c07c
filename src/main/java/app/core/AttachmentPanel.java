/*
 * Shows the attachments of the mail being composed as a horizontal list with a count title. The
 * rows live in a MailAttachmentList that FileAdapter reads by position. Dart's attachment maps
 * arrive through updateFiles or addFiles, which refill that list, refresh the title and the
 * visibility, and then ask the WebEditor to lay out again. Thumbnails load through Glide, with the
 * stored cookies for server files. A tap on remove goes to the ComposePresenter with the file's
 * primary key.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.miraria.plugin.email_write_html.editor.model.MailAttachmentList;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The files of the mail being written, in a row below the editor; hidden while there are none. Each
 * has a remove button that asks Dart to remove it.
 */
public class AttachmentPanel extends LinearLayout {
    /**
     * The shown attachments in display order; FileAdapter reads this by position, so every change
     * to it must be followed by notifyDataSetChanged.
     */
    private final MailAttachmentList files = new MailAttachmentList();
    private final TextView title;
    private final FileAdapter adapter = new FileAdapter();
    private ComposePresenter presenter;
    private WebEditor editor;
    private String cookies;
    private String baseDomain;

    public AttachmentPanel(Context context) {
        super(context);
        // attachToRoot is true, so the inflated children become this panel's own, and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(LayoutIds.attachmentPanel, this, true);
        title = findViewById(ViewIds.attachmentTitle);
        RecyclerView list = findViewById(ViewIds.attachmentList);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        setVisibility(GONE);
    }

    /** The container is laid out by the editor (WebEditor.updateLayout). */
    public void initialize(ComposePresenter presenter, WebEditor editor, ViewGroup container, String cookies, String baseDomain) {
        // This must run before updateFiles or addFiles, because addFiles calls editor.updateLayout
        // and the adapter's click and thumbnail code use presenter, cookies and baseDomain.
        this.presenter = presenter;
        this.editor = editor;
        this.cookies = cookies;
        this.baseDomain = baseDomain;
    }

    /** files is Dart's new list of attachment maps; isReload drops the shown ones first. */
    public void updateFiles(List<?> files, boolean isReload) {
        // Without isReload the new maps are appended, so sending the same attachment twice lists
        // it twice.
        if (isReload) {
            this.files.clear();
        }
        addFiles(files);
    }

    public void addFiles(List<?> files) {
        for (Object next : files) {
            // Each element must be a Map, or this throws ClassCastException after the earlier
            // elements were already added.
            this.files.add(new MailAttachmentList.MailAttachment((Map<String, Object>) next));
        }
        // For example, three files give the translated word followed by " (3)".
        title.setText(ComposePresenter.translate("Attachment") + " (" + this.files.size() + ")");
        adapter.notifyDataSetChanged();
        setVisibility(this.files.isEmpty() ? GONE : VISIBLE);
        // This runs after the visibility change, so the editor's layout accounts for the panel
        // being shown or gone.
        editor.updateLayout();
    }

    /**
     * Clears the rows only; the title and the visibility keep their last values until the next
     * addFiles.
     */
    public void release() {
        files.clear();
        adapter.notifyDataSetChanged();
    }

    private class FileAdapter extends RecyclerView.Adapter<FileHolder> {
        @NonNull
        @Override
        public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.attachmentItem, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FileHolder holder, int position) {
            final MailAttachmentList.MailAttachment file = files.get(position);
            holder.name.setText(file.getName());
            holder.size.setText(file.getFilesize());
            // Local files show their own picture; the server's thumbnails need the session cookies.
            if (TextUtils.isEmpty(file.getThumbnail())) {
                // clear cancels any Glide load still bound to this recycled view, which could
                // otherwise replace the icon later.
                Glide.with(holder.thumb).clear(holder.thumb);
                holder.thumb.setImageResource(DrawableIds.compose_ic_file);
            } else if (file.isLocalFile()) {
                Glide.with(holder.thumb).load(new File(file.getThumbnail())).placeholder(DrawableIds.compose_ic_file).into(holder.thumb);
            } else {
                // The thumbnail address is built from baseDomain, and the Cookie header carries
                // the session to the server.
                GlideUrl url = new GlideUrl(file.getFullThumbnailUrl(baseDomain), new LazyHeaders.Builder().addHeader("Cookie", cookies).build());
                Glide.with(holder.thumb).load(url).placeholder(DrawableIds.compose_ic_file).into(holder.thumb);
            }
            holder.remove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is not dropped here; the list changes only when updateFiles,
                    // addFiles or release is called.
                    presenter.requestRemoveAttachment(file.getPrimaryKey());
                }
            });
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }

    private static class FileHolder extends RecyclerView.ViewHolder {
        private final ImageView thumb;
        private final TextView name;
        private final TextView size;
        private final View remove;

        FileHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(ViewIds.attachmentThumb);
            name = itemView.findViewById(ViewIds.attachmentName);
            size = itemView.findViewById(ViewIds.attachmentSize);
            remove = itemView.findViewById(ViewIds.attachmentRemove);
        }
    }
}
