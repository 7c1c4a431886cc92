package photoeditor.photoblender.photomixer.photooverlay.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import photoeditor.photoblender.photomixer.photooverlay.R;

/**
 * One grid cell for each saved image, loaded with Glide from its absolute path. filePaths
 * holds the absolute paths and fileNames the bare names, index for index; both are null when storage
 * is not mounted.
 */
public class SavedImagesAdapter extends RecyclerView.Adapter<SavedImagesAdapter.ViewHolder> {

    Context context;
    String[] filePaths;

    public SavedImagesAdapter(Context context, Activity activity, String[] filePaths, String[] fileNames) {
        this.context = context;
        this.filePaths = filePaths;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_saved_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Glide.with(context).load(filePaths[position]).into(holder.ivSavedImage);
    }

    @Override
    public int getItemCount() {
        return filePaths == null ? 0 : filePaths.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSavedImage;

        ViewHolder(View itemView) {
            super(itemView);
            ivSavedImage = itemView.findViewById(R.id.ivSavedImage);
        }
    }
}
