/*
 * Title bar built from XML attributes: a title text, an optional back button and an optional right
 * image button. Only the constructors taking an AttributeSet call init, which reads the
 * attributes, inflates title_layout and adds it as this view's child. The back button calls
 * onBackPressed on the hosting Activity, and the right button forwards clicks to a RightClick
 * handler set later through setRightClick.
 */
package evmevo.bianque.myviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import evmevo.bianque.R;

/**
 * 标题栏controller
 */
public class TitleView extends LinearLayout {
    private String title;
    private TextView titleText;
    private int rightSrc;
    private boolean hasBack;
    private boolean hasRight;
    private RightClick rightClick;
    private ImageButton imvRight;

    public TitleView(Context context) {
        super(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }
      private void init(final Context context, AttributeSet attrs){
          // Defaults when an attribute is absent: both buttons shown, and the right icon falls
          // back to ic_launcher; a missing title leaves the text empty.
          TypedArray arr=context.getTheme().obtainStyledAttributes(attrs,R.styleable.titleView,0,0);
          title=arr.getString(R.styleable.titleView_title);
          hasBack=arr.getBoolean(R.styleable.titleView_hasBack,true);
          hasRight=arr.getBoolean(R.styleable.titleView_hasRight,true);
          rightSrc=arr.getResourceId(R.styleable.titleView_rightSrc,R.mipmap.ic_launcher);
          // recycle releases the TypedArray, so every attribute value has to be read before this
          // line.
          arr.recycle();
          View v= LayoutInflater.from(context).inflate(R.layout.title_layout,null);
          titleText=(TextView) v.findViewById(R.id.tv_text);
          imvRight= (ImageButton) v.findViewById(R.id.imb_right);
          ImageButton imvBack= (ImageButton) v.findViewById(R.id.imb_left);
          titleText.setText(title);
          if (hasBack){
              imvBack.setVisibility(VISIBLE);
          }else {
              imvBack.setVisibility(GONE);
          }

          if (hasRight){
              imvRight.setVisibility(VISIBLE);
              imvRight.setImageResource(rightSrc);

          }else {
              imvRight.setVisibility(GONE);
          }
          addView(v);
          // The click handler casts the context to Activity, so this view must be created with an
          // Activity context.
          imvBack.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                  ((Activity)context).onBackPressed();
              }
          });
    }
    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }
    public void setRightClick(final RightClick rightClick){
        this.rightClick=rightClick;
        // The listener is attached only when the right button is enabled; with hasRight false the
        // callback is stored but no click ever reaches it.
        if (hasRight){
            imvRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasRight){
                        if (rightClick!=null){
                            rightClick.onClick();
                        }
                    }
                }
            });
        }
    }
    public interface RightClick{
        void onClick();
    }

    public void setTitle(String s) {
        // Appending "" turns a null argument into the text "null".
        titleText.setText(s+"");
    }
}
