/*
 * Shows a grid of PhotoModel images; in edit mode an upload tile sits at the end until maxSize
 * photos are held. Tapping the tile opens PhotoSelectorActivity for the remaining slots, AddImg
 * appends a picked path, and the delete badge removes a photo while recording its server id.
 * getAllAdd and getDeleteImgs then report the new local paths and the removed ids. Tapping a photo
 * opens CommonViewPagerActivity on all original paths at that photo's index.
 */
package evmevo.bianque.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.List;

import evmevo.bianque.R;
import evmevo.bianque.model.PhotoModel;
import evmevo.bianque.utils.ImageLoadUtil;
import evmevo.bianque.utils.UIHelper;
import evmevo.bianque.views.CommonViewPagerActivity;

/**
 * 功能：图片集合的RecyclerView
 */

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    private List<PhotoModel> imgs;
    /**
     * Server ids of removed photos whose id was above zero, in the order they were removed.
     */
    private List<Integer> deleteImgs;
    private int maxSize;
    private Activity context;
    private boolean isEdit;//是否可编辑

    public ImageAdapter(List<PhotoModel> imgs, int maxSize, Activity activity) {
        this.imgs = imgs;
        this.maxSize = maxSize;
        deleteImgs = new ArrayList<>();
        context = activity;
        isEdit = true;
    }
    public ImageAdapter(List<PhotoModel> imgs, int maxSize, Activity activity, boolean isEdit) {
        this.imgs = imgs;
        this.maxSize = maxSize;
        deleteImgs = new ArrayList<>();
        context = activity;
        this.isEdit = isEdit;

    }

    /**
     * Joins the removed ids as comma-separated text that always ends in "0", e.g. ids 12 and 15
     * give "12,15,0" and no removals give "0".
     */
    public String getDeleteImgs() {
        String s = "";
        for (int i : deleteImgs) {
            s = s + i + ",";
        }
        return s + "0";
    }

    /**
     * Entries whose original path contains no "http" are treated as local files still to be
     * uploaded.
     */
    public List<String> getAllAdd() {
        List<String> paths = new ArrayList<>();
        for (PhotoModel photoModel : imgs) {
            if (!photoModel.getOriginalImgPath().contains("http"))
                paths.add(photoModel.getOriginalImgPath());
        }
        return paths;
    }

    /**
     * The row update depends on the count after adding. Below maxSize a row is inserted before the
     * add tile, e.g. with maxSize 4, two photos become three and rows go from 3 to 4 with row 2
     * new. Reaching maxSize turns the add tile at row maxSize − 1 into the photo in place, so
     * three photos becoming four keeps 4 rows.
     */
    public void AddImg(String path) {
        PhotoModel photoModel = new PhotoModel();
        photoModel.setImgPath(path);
        photoModel.setOriginalImgPath(path);
        imgs.add(photoModel);
        if (imgs.size() < maxSize)
            notifyItemInserted(imgs.size() - 1);
        else
            notifyItemChanged(maxSize - 1);
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.describe_disease_img, null);
        return new ImageHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, final int position) {
        // The last row is the add tile only in edit mode while the list is not full; a full list
        // has no tile, so its last row binds a photo.
        if (isEdit && ((position + 1) >= getItemCount()) && imgs.size() != maxSize) {
            holder.imageView.setImageResource(R.mipmap.shangchuan);
            holder.delete.setVisibility(View.GONE);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PhotoSelectorActivity.class);
                    // The picker may add as many photos as the grid has room left for.
                    intent.putExtra("key_max", maxSize - imgs.size());
                    context.startActivityForResult(intent, 1);
                }
            });
        } else {
            final PhotoModel model = imgs.get(position);
            if (model.getImgPath().contains("http"))
                ImageLoadUtil.loadImage(holder.imageView, model.getImgPath(), R.mipmap.empty_photo);
            else
                ImageLoadUtil.loadImage(holder.imageView, "file:///" + imgs.get(position).getImgPath(), R.mipmap.empty_photo);
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.getId() > 0)
                        deleteImgs.add(model.getId());
                    // The removal is announced at the photo's current index, taken by indexOf
                    // while the photo is still in the list.
                    notifyItemRemoved(imgs.indexOf(model));
                    imgs.remove(model);
                    // A full list had no add tile; it comes back as the last row.
                    if (imgs.size() == maxSize - 1)
                        notifyItemInserted(imgs.size());
                }
            });
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> paths = new ArrayList<>();
                    for (PhotoModel photoModel : imgs) {
                        paths.add(photoModel.getOriginalImgPath());
                    }
                    CommonViewPagerActivity.launcher(context, paths, imgs.indexOf(model));
                }
            });

            if (!isEdit) {
                holder.delete.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public int getItemCount() {
        if (!isEdit) {

            return imgs.size();
        } else {
            // Edit mode adds one row for the add tile but caps rows at maxSize, e.g. maxSize 9
            // gives 4 rows for 3 photos and 9 rows for 9 photos.
            return imgs.size() >= maxSize ? maxSize : imgs.size() + 1;
        }
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView delete;

        public ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imv_img);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Tiles are square, a quarter of the screen width minus 60dp. For example, a 1080px
            // screen where 60dp is 180px gives 225px sides. The size uses the adapter's context,
            // set in the constructor before any holder exists.
            params.height = (UIHelper.getScreenWidth(context) - UIHelper.dip2px(context, 60.0F)) / 4;
            params.width = params.height;
            Log.i("he===>", "" + imageView.getHeight());
            Log.i("he===>", "" + imageView.getWidth());

            delete = (ImageView) itemView.findViewById(R.id.imv_delete);
        }
    }
}
