/*
 * Shows a two-column grid of hairstyle covers loaded page by page from a server, with
 * pull-to-refresh and load-more through XRefreshLayout. initView binds the views, wires the
 * listeners and builds the adapter, and building the adapter fires the request for page 1. Each
 * response either replaces hairList or appends to it, depending on the refresh layout's current
 * mode, and start holds the page number that onLoadMore builds on. Tapping a cover opens the
 * gallery with that item's id and name. An unknown-host error swaps the list for a retry image.
 */
package com.elritia.hairdress.design.order.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lxj.xrefreshlayout.XRefreshLayout;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.basic.GlideApp;
import com.elritia.hairdress.design.basic.fragment.BasicFragment;
import com.elritia.hairdress.design.commtool.ErrorCode;
import com.elritia.hairdress.design.commtool.HttpUtils;
import com.elritia.hairdress.design.commtool.ToastUtils;
import com.elritia.hairdress.design.commtool.ViewShowTools;
import com.elritia.hairdress.design.db.SharepreferenceUserInfo;
import com.elritia.hairdress.design.main.aty.GalleryViewPagerActivity;
import com.elritia.hairdress.design.order.adapter.CommonRecyclerSimpleTypeAdapter;
import com.elritia.hairdress.design.order.custom.BaseRecyclerView;
import com.elritia.hairdress.design.order.divider.RecyclerViewCommonDivider;
import com.elritia.hairdress.design.order.holder.CommonRecyclerViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 发型
 * 
 */
public class HairStyleFragment extends BasicFragment implements XRefreshLayout.OnRefreshListener {

	private XRefreshLayout xRefreshLayout;
	private BaseRecyclerView recycler_hair;
	private CommonRecyclerSimpleTypeAdapter hairAdapter;
	/**
	 * Backing list shared with hairAdapter. It is changed only in the response handler, which
	 * always follows with notifyDataSetChanged.
	 */
	private ArrayList<JSONObject> hairList = new ArrayList<JSONObject>();
	private ImageView img_loadError;
	/**
	 * Page counter, 0 until the first full page. onRefresh sets it to 1 and a full page fetched by
	 * load-more advances it, so onLoadMore requests start + 1.
	 */
	private int start;

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		xRefreshLayout = (XRefreshLayout) mBaseView.findViewById(R.id.xRefreshLayout);
		recycler_hair = (BaseRecyclerView) mBaseView.findViewById(R.id.recycler_hair);
		img_loadError = (ImageView) mBaseView.findViewById(R.id.img_loadError);

		setListener();
		// This also sends the first page request, so the views above must already be bound.
		setDataAdapter();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_hair_style;
	}

	private void setListener() {
		xRefreshLayout.setOnRefreshListener(this);
		img_loadError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry always reloads page 1, whatever start holds.
				loadHairStytle(1);
			}
		});
	}

	private void setDataAdapter() {
		hairAdapter = new CommonRecyclerSimpleTypeAdapter<JSONObject>(getActivity(), hairList,
				R.layout.item_design_hairstyle) {

			@Override
			public void onBindData(JSONObject model, CommonRecyclerViewHolder holder, int position) {
				ImageView img_hairStyle = (ImageView) holder.getSubView(R.id.img_hairStyle);
				// Cover paths are relative, so the image host is prepended. A placeholder shows
				// while loading and a failure image if the load fails.
				GlideApp.with(HairStyleFragment.this.getActivity()).load("http://pic.hairdress.example" + model.optString("cover"))
						.placeholder(R.mipmap.mr_l_wjz).error(R.mipmap.mr_l_sb).into(img_hairStyle);
			}
		};
		recycler_hair.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		recycler_hair.addItemDecoration(
				new RecyclerViewCommonDivider(getResources().getDimensionPixelOffset(R.dimen.diver_12)));
		recycler_hair.setAdapter(hairAdapter);

		hairAdapter.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View v, CommonRecyclerViewHolder holder, int position) {
				// The adapter was built over hairList, so the clicked position indexes the same
				// object.
				JSONObject jsonObject = hairList.get(position);
				Intent intent = new Intent(getActivity(), GalleryViewPagerActivity.class);
				intent.putExtra("id", jsonObject.optString("id"));
				intent.putExtra("name", jsonObject.optString("name"));
				getActivity().startActivity(intent);
			}
		});
		loadHairStytle(1);
	}

	/**
	 * Posts the page number with a fixed quantity of 10 and the stored token. The progress dialog
	 * shown here is dismissed on every path through both callbacks.
	 */
	private void loadHairStytle(int page) {
		showProgressDialog("加载中...", true);
		OkHttpUtils
				.post()
				.url("https://api.hairdress.example/v1/hairstyle/list?response_code=json&token="
						+ SharepreferenceUserInfo.getString(getActivity(), "token")).addParams("page", page + "")
				.addParams("quantity", "10").build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						dismissProgressDialog();
						xRefreshLayout.completeRefresh();
						// An unresolvable host hides the list and shows the retry image; other
						// errors go to HttpUtils for a message.
						if (e instanceof UnknownHostException) {
							ViewShowTools.setViewShow(false, 2, img_loadError, xRefreshLayout);
						} else {
							HttpUtils.onErrorString(getActivity(), e);
						}
					}

					@Override
					public void onResponse(String response, int id, int statusCode) {
						// The expected envelope is success, then data.code == 0, then
						// data.data.hairstyle as an array.
						if (statusCode == 200) {
							try {
								if (!TextUtils.isEmpty(response)) {
									JSONObject object = new JSONObject(response);
									boolean success = object.optBoolean("success");
									if (success) {
										JSONObject obj = object.optJSONObject("data");
										int code = obj.optInt("code");
										if (code == 0) {
											ViewShowTools.setViewShow(true, 0, img_loadError, xRefreshLayout);
											JSONObject contentObj = obj.optJSONObject("data");
											if (contentObj != null) {
												JSONArray data = contentObj.optJSONArray("hairstyle");
												if (data != null) {
													int length = data.length();
													// Exactly 10 items, the requested quantity, means
													// more may follow, so load-more stays on. In
													// load-more mode start advances; otherwise the list
													// resets to page 1. Example: start 1, load-more
													// fetches page 2 with 10 items, start becomes 2, and
													// the next load-more asks for page 3.
													if (length == 10) {
														if (xRefreshLayout
																.getCurrentMode() == XRefreshLayout.PULL_FROM_END) {
															start = start + 1;
														} else {
															start = 1;
															hairList.clear();
														}
														xRefreshLayout.completeRefresh();
														xRefreshLayout.setLoadMore(true);
													} else if (length == 0) {
														if (xRefreshLayout
																.getCurrentMode() == XRefreshLayout.PULL_FROM_END) {
															ToastUtils.showToast(getActivity(), "暂无更多发型可加载");
														} else {
															ToastUtils.showToast(getActivity(), "暂无发型");
														}
														xRefreshLayout.completeRefresh();
														xRefreshLayout.setLoadMore(false);
													} else {
														if (xRefreshLayout
																.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
															hairList.clear();
														}
														xRefreshLayout.completeRefresh();
														xRefreshLayout.setLoadMore(false);
													}
													// This runs for all three size cases; for an empty
													// page it adds nothing but still notifies the
													// adapter.
													for (int j = 0; j < length; j++) {
														JSONObject jsonObject = data.optJSONObject(j);
														hairList.add(jsonObject);
													}
													hairAdapter.notifyDataSetChanged();
												} else {
													xRefreshLayout.completeRefresh();
													xRefreshLayout.setLoadMore(false);
												}
											} else {
												xRefreshLayout.completeRefresh();
											}
										} else {
											xRefreshLayout.completeRefresh();
											ToastUtils.showToast(getActivity(), obj.optString("message"));
										}
									} else {
										xRefreshLayout.completeRefresh();
										JSONObject obj = object.optJSONObject("data");
										if (obj != null) {
											// On failure, a status of 401 inside data is handled
											// as an expired session.
											if (obj.optInt("status") == 401) {
												showTimeOutDialog();
											} else {
												ToastUtils.showToast(getActivity(), obj.optString("message"));
											}
										} else {
											ToastUtils.showToast(getActivity(), "数据加载失败");
										}
									}
								} else {
									xRefreshLayout.completeRefresh();
									ToastUtils.showToast(getActivity(), getResources().getString(R.string.server_error));
								}
							} catch (JSONException e) {
								xRefreshLayout.completeRefresh();
								dismissProgressDialog();
								e.printStackTrace();
							}
						} else {
							xRefreshLayout.completeRefresh();
							// Non-200 codes are turned into a message by ErrorCode.
							ToastUtils.showToast(getActivity(), ErrorCode.getCodeResult(statusCode));
						}
						dismissProgressDialog();
					}

				});
	}

	@Override
	public void onRefresh() {
		start = 1;
		// A refresh always restarts from page 1.
		loadHairStytle(start);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after start. start itself only moves when a full page comes back.
		loadHairStytle((start + 1));
	}

}
