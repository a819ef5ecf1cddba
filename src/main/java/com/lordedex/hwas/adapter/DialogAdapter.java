/*
 * Builds rows for an ArrayAdapter whose items can be of any type T, reading each row's text and
 * optional icon name by calling the item's getters through reflection. getView inflates resId only
 * for a new view and caches the text and icon views in a ViewHolder stored as the view's tag.
 * getDropDownView reuses getView, so dropdown rows look like normal rows. Icons need the first
 * constructor, which supplies an icon view id, an icon field and the ImageLoader.
 */
package com.lordedex.hwas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;

import java.lang.reflect.Method;
import java.util.List;

public class DialogAdapter<T> extends ArrayAdapter<T> {

	private final static String TAG = "DialogAdapter";

	private int resId;
	private int tvResId;
	private int ivResId;

	private String textField;
	private String iconField;

	private ImageLoader il = null;

	public DialogAdapter(Context context, int resId, int tvResId, int ivResId, List<T> objects, String textField, String iconField){
		super(context, resId, tvResId, objects);
		try{
			this.resId = resId;
			this.tvResId = tvResId;
			this.ivResId = ivResId;
			this.textField = textField;
			this.iconField = iconField;
			this.il = new ImageLoader(context, 0, 0, false);
		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage(), e);
        }
	}

	/**
	 * In this text-only form iconField is empty, so getView skips the icon branch and il stays
	 * null without being used.
	 */
	public DialogAdapter(Context context, int resId, int tvResId, List<T> objects, String textField){
		super(context, resId, tvResId, objects);
		try{
			this.resId = resId;
			this.tvResId = tvResId;
			this.ivResId = 0;
			this.textField = textField;
			this.iconField = "";
		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage(), e);
		}
	}

	public void clearEx(){
		try {
			if(il!=null) il.clearEx();
		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage());
		}
	}

	class ViewHolder{
		TextView tvTitle;
		ImageView ivIcon;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent){
		return getView(position, convertView, parent);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		T item;
		Class<?> cls;
		Method method;
		try {
			item = getItem(position);
		}catch (Exception e){
			LogUtil.log(TAG, e.getMessage(), e);
			return null;
		}
		try {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(this.resId, null);
				holder = new ViewHolder();
				// A view id of 0 or less means there is no such view; the holder keeps null and
				// the binding steps below skip it.
				if(this.tvResId>0){
					holder.tvTitle = (TextView) convertView.findViewById(this.tvResId);
				}else{
					holder.tvTitle = null;
				}
				if(this.ivResId>0){
					holder.ivIcon = (ImageView) convertView.findViewById(this.ivResId);
				}else{
					holder.ivIcon = null;
				}
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			String text = "";
			cls = item.getClass();
			// The field name becomes a getter by upper-casing its first letter, so textField
			// "title" calls getTitle(). A null result shows as empty text.
			String getTextField = this.textField.substring(0, 1).toUpperCase() + this.textField.substring(1);
			method = cls.getMethod("get" + getTextField);
			Object othText = method.invoke(item);
			if(othText!=null) text = othText.toString();
			if(holder.tvTitle!=null) holder.tvTitle.setText(text);

			boolean hasIcon = false;
			if(!Utils.isEmpty(this.iconField)){
				String image = "";
				String getImageField = this.iconField.substring(0, 1).toUpperCase() + this.iconField.substring(1);
				method = cls.getMethod("get" + getImageField);
				Object othImage = method.invoke(item);
				if(othImage!=null) image = othImage.toString();
				// The value is passed to loadRes as a resource name. The icon is shown only when
				// that value is non-empty, so a recycled row does not keep an earlier icon
				// visible.
				if(!Utils.isEmpty(image)) {
					hasIcon = true;
					if(holder.ivIcon!=null) this.il.loadRes(holder.ivIcon, image);
				}
			}
			if(holder.ivIcon!=null){
				if(hasIcon){
					holder.ivIcon.setVisibility(View.VISIBLE);
				}else{
					holder.ivIcon.setVisibility(View.GONE);
				}
			}
        }catch (Exception e){
			// A failure such as a missing getter is logged, and the partly bound view is still
			// returned.
			LogUtil.log(TAG, e.getMessage(), e);
		}
        return convertView;
    }
}
