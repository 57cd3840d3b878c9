/*
 * Shows the splash logo fading in and, for a stored patient, asks the server for an unpaid order
 * at the same time, then leaves once both have finished. The shared intent starts aimed at
 * GuideActivity and is retargeted to the patient home, with the order details as extras, only when
 * that reply carries an order. A counter in tiaoZhuan makes the later of the two events do the
 * navigation.
 */
package evmevo.bianque.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.volley.VolleyError;

import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.NeedPayOrder;
import evmevo.bianque.model.OrderModel;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.patient.PatientMainActivity;

public class SplashActivity extends BaseActivity {

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		intent = new Intent();
		intent.setClass(SplashActivity.this, GuideActivity.class);
		goOther();
		// Without a stored patient with a non-zero id, no request is made; calling tiaoZhuan at
		// once counts the data step as done, so only the animation end is awaited.
		if (UserTools.getUser(this)==null||UserTools.getUser(this).getId()== 0||
				UserTools.getUser(this).getIdentityType()!=2) {
			tiaoZhuan();
		} else {
			loadData();
		}


	}
	// 动画结束和数据加载都完成后才跳转
	private int tag=0;
	/**
	 * Each call adds one, and the second call, from whichever event ends last, starts the intent
	 * and finishes.
	 */
	private void tiaoZhuan(){
		tag++;
		if (tag>=2){
			startActivity(intent);
			finish();
		}
	}
	private void loadData() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("CustomerId", UserTools.getUser(this).getId());
		VolleyTool.post(Constants.URL_POST_GET_NEEDPAYODER, params, new VolleyTool.HTTPListener() {
			@Override
			public <T> void onResponse(T response, int requestCode) {
				NeedPayOrder bean = (NeedPayOrder) response;
				// Every reply path calls tiaoZhuan exactly once, so an error or an empty result
				// still lets the splash end; in those cases a logged-in patient goes to the guide
				// screen.
				if (bean.getStatus() == 0) {
					if (bean.getResult()!=null){
						intent.setClass(SplashActivity.this, PatientMainActivity.class);
						intent.putExtra("Name", bean.getResult().getDoctorName());
						intent.putExtra("Day", bean.getResult().getAppointmentDate());
						intent.putExtra("Time", bean.getResult().getAppointmentTime());
						intent.putExtra("Price", bean.getResult().getPayPrice() + "");
						OrderModel.Order order=new OrderModel.Order();
						order.setCustomerHeaderImage(bean.getResult().getHeadImage());
						order.setDoctorHeadImage(bean.getResult().getDoctorHeaderImage());
						order.setOrderId(bean.getResult().getOrderId());
						order.setAppointmentNum(bean.getResult().getAppointmentNum() + "");
						intent.putExtra("Order",order);
						intent.putExtra("Clock",bean.getResult().getRemainingSeconds());
						intent.putExtra("DoctorId",bean.getResult().getDoctorId() + "");
						intent.putExtra("Tag", true);
						tiaoZhuan();
					}else {
						tiaoZhuan();
					}
				} else {
					tiaoZhuan();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error, int requestCode) {
				tiaoZhuan();
			}
		}, 0, NeedPayOrder.class);
	}

	private void goOther() {
		ImageView logoImage = (ImageView) findViewById(R.id.splash);
		// Fades from half to full opacity over 1.5 seconds; its end counts as one of the two
		// required events.
		AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);

		animation.setDuration(1500);//设置动画持续时间
		logoImage.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tiaoZhuan();
			}
		});
	}
}
