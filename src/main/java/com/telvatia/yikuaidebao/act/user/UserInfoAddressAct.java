/*
 * Lists the signed-in user's saved delivery addresses in a swipeable list and hides its add
 * controls once three are saved. It works in one of two modes chosen by the fromActivity extra.
 * With "userInfo" it is a manage screen: rows have no checkboxes and the bottom button opens the
 * add screen. With any other value it is a picker: the user checks one row, may toggle the agree
 * icon and confirms in a dialog; once the server accepts, the chosen AddressBean and an
 * agreeRecharge flag are returned with RESULT_OK. The activity and MyAdapter share one list
 * object, so each removal from it is followed by MyAdapter.removed to keep the check map aligned
 * with the rows.
 */
package com.telvatia.yikuaidebao.act.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.telvatia.yikuaidebao.DialogGetter;
import com.telvatia.yikuaidebao.MyActivity;
import com.telvatia.yikuaidebao.MyHttpCache;
import com.telvatia.yikuaidebao.R;
import com.telvatia.yikuaidebao.bean.AddressBean;
import com.telvatia.yikuaidebao.bean.enums.ResultListenerCodeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoAddressAct extends MyActivity {
	/**
	 * Holds the same object as MyAdapter.myList, so a remove here also shrinks the adapter's data.
	 * onCreate and onResume replace it with the user info's address array; if no user info exists
	 * at creation, it stays this empty list.
	 */
	private List<AddressBean> list = new ArrayList<AddressBean>();
	private Context context = this;
	/**
	 * Kept as a field so the server success callback in the confirm flow can dismiss the dialog it
	 * was shown from.
	 */
	private Dialog dialogConfirmAddress;

	/**
	 * Scratch fields that getView writes for each row it binds; they hold the name and phone of
	 * the last bound row.
	 */
	private String username;
	private String userphone;
	private String fromActivity;
	private View user_address_view;
	private View user_address_view1;
	private TextView user_address_intro;
	private Button user_address_list_button;
	private SwipeMenuListView user_address_listView;
	private LinearLayout user_address_ll;
	private ImageView user_address_agree;

	private String goodsId;
	private String goodsStage;
	/**
	 * onCreate overwrites this with the goodsType extra. The value "4" makes the confirm step
	 * require an Alipay account on the chosen address.
	 */
	private String goodsType = "0";
	int page = 1;
	/**
	 * Position of the row being deleted; set by the swipe menu before deleteAddress() runs and used
	 * there to drop the row once the server succeeds.
	 */
	private int addressposition = 0;
	/**
	 * Toggled by the agree icon in picker mode and returned as agreeRecharge "1" or "0" when the
	 * selection is confirmed.
	 */
	private boolean isAgree = false;
	private TextView btn_right;
	private MyAdapter myAdapter;
	/**
	 * Id of the address a swipe asked to delete; deleteAddress sends it as the address id of the
	 * del_address request.
	 */
	private String old_address_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_info_address);
		
		fromActivity = getIntent().getStringExtra("fromActivity");
		goodsType = getIntent().getStringExtra("goodsType");
		goodsId = getIntent().getStringExtra("goodsId");
		goodsStage = getIntent().getStringExtra("goodsStage");

		if (myApp.getUseInfoVo() != null) {
			list = myApp.getUseInfoVo().getDeliver_address_array();
		}

		// initBarView must run first, because initView sets the visibility and click listener of
		// btn_right, which is only looked up there.
		initBarView();
		initView();
	}

	public void initBarView() {
		TextView actionbar_tv_name = (TextView) findViewById(R.id.actionbar_tv_name);
		actionbar_tv_name.setText("地址清单");

		Button btn_left = (Button) findViewById(R.id.actionbar_btn_left);
		btn_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_btn_left));
		btn_left.setVisibility(View.VISIBLE);

		btn_right = (TextView) findViewById(R.id.actionbar_tv_right);
		btn_right.setText("新增");

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myApp.getUseInfoVo() != null) {
			list = myApp.getUseInfoVo().getDeliver_address_array();
		}
		// Rebuilds the whole screen each time the activity returns to the foreground, including on
		// first start right after onCreate, so changes made in the add/edit screen show up. The
		// new MyAdapter also clears the selection, and the default address is checked again when
		// its row is drawn.
		initView();
		// Runs after initView(); btn_right keeps the visibility set there. Example: 2 saved
		// addresses shows "saved 2, can save 1 more".
		if(list.size()>0){
			user_address_view.setVisibility(View.VISIBLE);
			user_address_view1.setVisibility(View.VISIBLE);
			user_address_intro.setVisibility(View.VISIBLE);
			user_address_intro.setText("已保存" + list.size() + "条地址，还能保存" + (3 - list.size()) + "条地址");
		}else{
			user_address_view.setVisibility(View.GONE);
			user_address_view1.setVisibility(View.GONE);
			user_address_intro.setVisibility(View.GONE);
		}
	}

	public void initView() {
		if(myApp.getUseInfoVo()==null){
			Toast.makeText(context, "您尚示登录，请登录后重试", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this,UserLoginAct.class);
			startActivity(intent);
		}
		
		user_address_list_button = (Button) findViewById(R.id.user_address_list_button);
		
		// The adapter gets this very list object, not a copy, and the removal code in this class
		// relies on that.
		myAdapter = new MyAdapter(list);
		user_address_listView = (SwipeMenuListView) findViewById(R.id.user_address_listView);
		user_address_listView.setAdapter(myAdapter);
		user_address_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		user_address_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row tap opens the edit screen with request code 10099, so onActivityResult can
				// act on what that screen sends back. The default flag is "1" only when this row's
				// id matches the user's default address id.
				AddressBean bean = list.get(position);
				Intent intent = new Intent(UserInfoAddressAct.this, UserInfoAddressAddAct.class);
				intent.putExtra("addressBean", bean);
				intent.putExtra("new_address_id", String.valueOf(bean.getId()));
				
				if(bean.getId().equals(myApp.getUseInfoVo().getDeliver_address_default())){
					intent.putExtra("new_address_is_default", "1");
				}else{
					intent.putExtra("new_address_is_default", "0");
				}
				
				startActivityForResult(intent,10099);
			}
		});

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xDD, 0x27, 0x27)));
				// set item width
				deleteItem.setWidth(130);
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		user_address_listView.setMenuCreator(creator);

		// step 2. listener item click event
		user_address_listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				// The creator adds a single item, so index 0 is its delete button.
				case 0:// 删除操作

					// position and id are both stored because deleteAddress() takes no arguments and its
					// callback needs both.
					addressposition = position;
					old_address_id = String.valueOf(list.get(position).getId());
					// The default address cannot be deleted; only other rows reach the server
					// request.
					if (old_address_id.equals(myApp.getUseInfoVo().getDeliver_address_default())) {
						myApp.showToastInfo("默认地址不可以删除");
					} else {
						deleteAddress();
					}
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});

		user_address_view = this.findViewById(R.id.user_address_view);
		user_address_view1 = this.findViewById(R.id.user_address_view1);
		user_address_intro = (TextView) this.findViewById(R.id.user_address_intro);
		user_address_ll = (LinearLayout) findViewById(R.id.user_address_ll);
		user_address_agree = (ImageView) findViewById(R.id.user_address_agree);
		// This container is hidden in both modes.
		user_address_ll.setVisibility(View.GONE);

		// Any fromActivity value other than "userInfo" gives picker mode. The two modes differ in
		// the bottom button's text and action, and in which add control is shown.
		if (fromActivity.equals("userInfo")) {
			user_address_list_button.setText("添加收货地址");
			btn_right.setVisibility(View.GONE);
			user_address_list_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserInfoAddressAct.this, UserInfoAddressAddAct.class);
					intent.putExtra("new_address_id", "");
					intent.putExtra("new_address_is_default", "");
					startActivity(intent);
				}
			});

			// The add button disappears once three addresses are saved, matching the remaining
			// count that onResume shows.
			if (list.size() >= 3) {
				user_address_list_button.setVisibility(View.GONE);
			} else {
				user_address_list_button.setVisibility(View.VISIBLE);
			}
		} else {
			user_address_list_button.setText("确定");
			user_address_intro.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.VISIBLE);
			// In picker mode an empty list leaves nothing to confirm, so the confirm button is
			// hidden. The top-right add control follows the same three-address cap.
			if (list.size() == 0) {
				user_address_list_button.setVisibility(View.GONE);
			} else {
				user_address_list_button.setVisibility(View.VISIBLE);
			}
			
			if (list.size() >= 3) {
				btn_right.setVisibility(View.GONE);
			} else {
				btn_right.setVisibility(View.VISIBLE);
			}
			user_address_agree.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isAgree) {
						user_address_agree.setBackgroundResource(R.drawable.cart_pay_balance_unchecked);
						isAgree = false;
					} else {
						user_address_agree.setBackgroundResource(R.drawable.cart_pay_balance_checked);
						isAgree = true;
					}
				}
			});

			user_address_list_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getIsSelect returns -1 when no row is marked in the check map. For goodsType
					// "4" the chosen address must carry a non-empty Alipay account before the
					// confirm dialog is shown.
					if (myAdapter.getIsSelect() == -1) {
						myApp.showToastInfo("请勾选要选择的收货地址");
					} else if (goodsType.equals("4") && 
							(list.get(myAdapter.getIsSelect()).getAlipay() == null
									|| list.get(myAdapter.getIsSelect()).getAlipay().equals(""))) {
						myApp.showToastInfo("支付宝账号不能为空，请填写支付宝账号");
					} else {
						dialogConfirmAddress = myApp.getDialogGetter().getConfirmAddressDialog(context, myApp,
								goodsType,list.get(myAdapter.getIsSelect()),new DialogGetter.OnAddresseListener() {

									@Override
									public void confirmAddress(String address) {
										// If reading the user id throws, the login screen is
										// opened and the request below still runs with an empty
										// user id.
										String user_id = "";
										try {
											user_id = myApp.getUseInfoVo().getUserId();
										} catch (Exception e) {
											Intent intent = new Intent(context, UserLoginAct.class);
											intent.putExtra("select", "user");
											startActivity(intent);
										}

										myApp.getProtocol().requestPrizeConfirmAddressInfo(context, true, user_id,
												goodsId, address, goodsStage, new MyHttpCache.ResultListener() {

													@Override
													public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code) {
														// The dialog is closed and the selection returned
														// only on success. list.get(getIsSelect()) is read
														// again here, so the check map must still point at
														// the confirmed row.
														if (isSucc) {
															dialogConfirmAddress.dismiss();
															Intent intents = new Intent();
															intents.putExtra("addressBean", list.get(myAdapter.getIsSelect()));
															if(isAgree){
																intents.putExtra("agreeRecharge", "1");
															}else{
																intents.putExtra("agreeRecharge", "0");
															}
															setResult(Activity.RESULT_OK, intents);
															finish();
															return true;
														}
														return false;
													}
												});
									}
								});
						dialogConfirmAddress.show();
					}

				}
			});

			btn_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserInfoAddressAct.this, UserInfoAddressAddAct.class);
					intent.putExtra("new_address_id", "");
					intent.putExtra("new_address_is_default", "");
					startActivity(intent);
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 10099:
			// Handles the reply from the edit screen opened by a row tap. The user info is
			// refreshed first; only when that succeeds are rows whose id equals the returned
			// addressId extra dropped from the shared list, each followed by removed(i) to shift
			// the checks.
			if (data != null) {
				myApp.getProtocol().requestUserInfoLogout(context, false, "refresh", null, null,
						new MyHttpCache.ResultListener() {

					@Override
					public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code) {
						if (isSucc) {
							String addressId = data.getStringExtra("addressId");

							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getId().equals(addressId)) {
									list.remove(i);
									myAdapter.removed(i);
								}
							}
							myAdapter.notifyDataSetChanged();
							return true;
						}
						return false;
					}
				});
			}
			break;
		}

	}

	/**
	 * Deletes the address whose id the swipe listener stored in old_address_id. On success it
	 * removes the row at addressposition, shifts the check map, redraws, updates the
	 * saved/remaining text and the add button by the three-address cap, and then asks the server
	 * to refresh the user info. On failure the list stays unchanged and a failure toast is shown.
	 */
	public void deleteAddress() {
		myApp.getProtocol().requestUserInfoAddress(context, true, "del_address", null, null, null, null, null, null,
				null, old_address_id, null, null, null, null, null, new MyHttpCache.ResultListener() {

					@Override
					public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code) {
						if (isSucc) {
							// The list removal must come before removed(), which reads the already
							// shrunk size.
							list.remove(addressposition);
							myAdapter.removed(addressposition);

							myAdapter.notifyDataSetChanged();
							user_address_listView.refreshDrawableState();

							// Example: after one of 3 addresses is deleted, the text reads saved
							// 2, can save 1 more.
							user_address_intro.setText("已保存" + list.size() + "条地址，还能保存" + (3 - list.size()) + "条地址");

							if (list.size() >= 3) {
								user_address_list_button.setVisibility(View.GONE);
							} else {
								user_address_list_button.setVisibility(View.VISIBLE);
							}
							myApp.showToastInfo("地址删除成功");

							// The user info is refreshed after the local removal; the outcome of
							// that request does not change the screen.
							myApp.getProtocol().requestUserInfoLogout(context, false, "refresh", null, null,
									new MyHttpCache.ResultListener() {

										@Override
										public boolean OnResult(boolean isSucc, ResultListenerCodeEnum code) {
											if (isSucc) {
												return true;
											}
											return false;
										}
									});
							return true;

						} else {
							myApp.showToastInfo("地址删除失败");
							return false;
						}
					}
				});

	}

	/**
	 * Binds each address to a row and tracks the checked row in isSelect, keyed by row position.
	 * checkItem starts at -1, so the first time the default address row is drawn it is marked as
	 * checked; after that only checkbox taps change the selection.
	 */
	@SuppressLint("InflateParams")
	public class MyAdapter extends BaseAdapter {
		List<AddressBean> myList;
		/**
		 * Maps row position to checked flag; the constructor puts one false entry per row in the
		 * list at creation.
		 */
		private Map<Integer, Boolean> isSelect;
		private int checkItem = -1;

		public MyAdapter(List<AddressBean> list) {
			this.myList = list;

			isSelect = new HashMap<Integer, Boolean>();
			for (int i = 0; i < myList.size(); i++) {
				isSelect.put(i, false);
			}
		}

		/**
		 * Scans the map for a true entry and returns its position, or -1 if none is set.
		 * onCheckedChanged clears every other entry when a row is checked.
		 */
		public int getIsSelect() {
			for (Integer i : isSelect.keySet()) {
				if (isSelect.get(i)) {
					return i;
				}
			}
			return -1;
		}

		/** Drops a removed row's check and moves the checks below it up a row. */
		void removed(int position) {
			// Expects the row to be already removed from the shared list. Example: checks
			// {0:false,1:true,2:false} and row 0 removed, so the size is 2: slot 0 takes true from
			// 1, slot 1 takes false from 2, and key 2 is dropped, leaving {0:true,1:false}.
			for (int i = position; i < myList.size(); i++) {
				isSelect.put(i, isSelect.get(i + 1));
			}
			isSelect.remove(myList.size());
		}

		@Override
		public int getCount() {
			return myList.size();
		}

		@Override
		public Object getItem(int position) {
			return myList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they shift when a row is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;

			// A new row view is inflated only when no recycled one is passed in; its child views
			// are looked up once and cached in the tag.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				LayoutInflater myinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = myinflater.inflate(R.layout.act_user_info_address_item, null);

				viewHolder.user_address_item_name = (TextView) convertView.findViewById(R.id.user_address_item_name);
				viewHolder.user_address_item_check = (CheckBox) convertView.findViewById(R.id.user_address_item_check);
				viewHolder.user_address_item_telephone = (TextView) convertView.findViewById(R.id.user_address_item_telephone);
				viewHolder.user_address_item_address = (TextView) convertView.findViewById(R.id.user_address_item_address);
				viewHolder.user_address_item_alipay = (TextView) convertView.findViewById(R.id.user_address_item_alipay);
				viewHolder.user_address_item_alipayName = (TextView) convertView.findViewById(R.id.user_address_item_alipayName);
				viewHolder.user_address_item_default = (TextView) convertView.findViewById(R.id.user_address_item_default);
				viewHolder.user_address_item_edit = (LinearLayout) convertView.findViewById(R.id.user_address_item_edit);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (myList.size() > 0) {
				username = myList.get(position).getName();
				userphone = myList.get(position).getPhone();
				
				viewHolder.user_address_item_name.setText("收货人：" + username);
				viewHolder.user_address_item_telephone.setText("手机号：" + userphone);

				// Shows the default badge when this row's id equals the user's default address id.
				// A checkItem still at -1 means nothing has been chosen in this adapter yet, so
				// the default row becomes the initial selection.
				if (myApp.getUseInfoVo().getDeliver_address_default().equals(myList.get(position).getId())) {
					viewHolder.user_address_item_default.setVisibility(View.VISIBLE);

					if (checkItem < 0) {
						checkItem = position;
						isSelect.put(checkItem, true);
					}
				} else {
					viewHolder.user_address_item_default.setVisibility(View.GONE);
				}

				// A null or empty Alipay account or real name shows a not-added placeholder
				// instead.
				if ("".equals(myList.get(position).getAlipay()) || myList.get(position).getAlipay() == null) {
					viewHolder.user_address_item_alipay.setText("支付宝账号：暂未添加");
				} else {
					viewHolder.user_address_item_alipay.setText("支付宝账号：" + myList.get(position).getAlipay());
				}

				if ("".equals(myList.get(position).getZfbName()) || myList.get(position).getZfbName() == null) {
					viewHolder.user_address_item_alipayName.setText("支付宝真实姓名：暂未添加");
				} else {
					viewHolder.user_address_item_alipayName.setText("支付宝真实姓名：" + myList.get(position).getZfbName());
				}

				viewHolder.user_address_item_address
						.setText("收货地址：" + myList.get(position).getProvince() + myList.get(position).getCity()
								+ myList.get(position).getArea() + myList.get(position).getDetail());

				// In manage mode the checkbox is hidden. In picker mode the row's edit area opens
				// the edit screen with a plain startActivity, so unlike a row tap no result comes
				// back to onActivityResult.
				if (fromActivity.equals("userInfo")) {
					viewHolder.user_address_item_check.setVisibility(View.GONE);
				} else {
					viewHolder.user_address_item_check.setVisibility(View.VISIBLE);
					viewHolder.user_address_item_edit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AddressBean bean = list.get(position);
							Intent intent = new Intent(UserInfoAddressAct.this, UserInfoAddressAddAct.class);
							intent.putExtra("addressBean", bean);
							intent.putExtra("new_address_id", String.valueOf(bean.getId()));
							if(bean.getId().equals(myApp.getUseInfoVo().getDeliver_address_default())){
								intent.putExtra("new_address_is_default", "1");
							}else{
								intent.putExtra("new_address_is_default", "0");
							}
							startActivity(intent);
						}
					});
				}

				// The listener is replaced before the setChecked call below, so that setChecked on
				// a recycled view reports this row's position, not the row it showed before.
				// Checking a box clears every other entry and marks this one; an unchecked event
				// leaves the map as it is, and the redraw then sets each box from the map.
				viewHolder.user_address_item_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						checkItem = position;
						if (isChecked) {
							for (int i = 0; i < myList.size(); i++) {
								if (i != position) {
									isSelect.put(i, false);
								}
							}
							isSelect.put(position, isChecked);
						}
						notifyDataSetChanged();
					}
				});
				viewHolder.user_address_item_check.setChecked(isSelect.get(position));
			}
			return convertView;
		}

		/**
		 * Caches one row's child views; it is stored as the row view's tag.
		 */
		public class ViewHolder {
			private LinearLayout user_address_item_edit;
			private TextView user_address_item_name;
			private TextView user_address_item_telephone;
			private TextView user_address_item_address;
			private TextView user_address_item_default;
			private TextView user_address_item_alipay;
			private TextView user_address_item_alipayName;
			private CheckBox user_address_item_check;
		}
	}

}
