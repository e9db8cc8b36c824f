/*
 * Carries the parameters of one payment order, mostly read from a JSON object at construction and
 * partly copied from a GameRoleBean afterwards. The constructor runs parse, which reads the
 * top-level keys into String fields and the "config" member into a JsonObject. loadGameRoleBean
 * later fills the six server and role fields that parse never touches. Every field is exposed
 * through a getter, and toString prints the JSON-read group and the role group separated by a
 * dashed line.
 */
package com.valrovan.sdk.vo;

import com.google.gson.ln.JsonObject;

public class ValroVanPayParams {
	/**
	 * 订单号
	 */
	private String cpOrderId;
	/**
	 * 商品名称
	 */
	private String cpGoodName;
	/**
	 * 商品金额
	 */
	private String cpAmount;
	/**
	 * 游戏角色名
	 */
	private String roleName;
	/**
	 * 游戏角色等级
	 */
	private String roleLevel;
	/**
	 * 是否固定订单
	 */
	private String cpIsFixed;
	/**
	 * cp扩展数据
	 */
	private String cpExt;
	/**
	 * 订单号
	 */
	private String orderId;
	/**
	 * 订单名称
	 */
	private String orderName;
	/**
	 * 支付提示
	 */
	private String payNotice;
	/**
	 * 支付金币
	 */
	private String gold;
	/**
	 * 支付回调
	 */
	private String notifyUrl;
	/**
	 * 透传字符
	 */
	private String ext;
	/**
	 * 兑换比例
	 */
	private String ratio;
	/**
	 * 金币名称
	 */
	private String unit;
	/**
	 * 区服id
	 */
	private String serverNo;
	/**
	 * 服务器id
	 */
	private String cpServerNo;
	/**
	 * 服务器名称
	 */
	private String cpServerName;
	/**
	 * 角色id
	 */
	private String roleId;
	/**
	 * 角色vip
	 */
	private String roleVip;
	/**
	 * 所在帮派名称
	 */
	private String roleParty;
	/**
	 * 角色余额
	 */
	private String balance;
	
	/**
	 * 配置参数
	 */
	private JsonObject config;
	
	
	public String getCpOrderId() {
		return cpOrderId;
	}
	public String getCpGoodName() {
		return cpGoodName;
	}
	public String getCpAmount() {
		return cpAmount;
	}
	public String getCpServerNo() {
		return cpServerNo;
	}
	public String getRoleName() {
		return roleName;
	}
	/**
	 * Returns roleLevel, which parse reads from the "cp_rolelevel" key.
	 */
	public String getCpRoleLevel() {
		return roleLevel;
	}
	public String getCpIsFixed() {
		return cpIsFixed;
	}
	public String getCpExt() {
		return cpExt;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getOrderName() {
		return orderName;
	}
	public String getPayNotice() {
		return payNotice;
	}
	public String getGold() {
		return gold;
	}
	public String getNotifyUrl() {
		return notifyUrl;
	}
	public String getExt() {
		return ext;
	}
	public JsonObject getConfig() {
		return config;
	}
	public String getRatio() {
		return ratio;
	}
	public String getUnit() {
		return unit;
	}
	public String getRoleVip() {
		return roleVip;
	}
	public String getRoleParty() {
		return roleParty;
	}
	public String getCpServerName() {
		return cpServerName;
	}
	public String getBalance() {
		return balance;
	}
	public String getServerNo() {
		return serverNo;
	}
	public String getRoleId() {
		return roleId;
	}
	/**
	 * Always completes even when the JSON is incomplete, because parse catches every exception, so
	 * callers may get an object with null fields.
	 */
	public ValroVanPayParams(JsonObject obj) {
		parse(obj);
	}
	/**
	 * The only place cpServerNo, cpServerName, roleId, roleVip, roleParty and balance are set;
	 * until it is called their getters return null.
	 */
	public void loadGameRoleBean(GameRoleBean role){
		cpServerNo=role.getServer_id();
		cpServerName=role.getServer_name();
		roleId=role.getRoleid();
		roleVip=role.getVip();
		roleParty=role.getPartyname();
		balance=role.getBalance();
	}
	/**
	 * All reads share one try block, so the first read that throws ends parsing: fields read
	 * before it keep their values and the rest stay null. For example, if "gold" throws, orderId
	 * and payNotice are set while notifyUrl through config are null.
	 */
	private void parse(JsonObject obj) {
		try {
			cpOrderId=obj.get("cp_orderId").getAsString();
			cpGoodName=obj.get("cp_goodName").getAsString();
			cpAmount=obj.get("cp_amount").getAsString();
			roleName=obj.get("cp_roleName").getAsString();
			roleLevel=obj.get("cp_rolelevel").getAsString();
			cpIsFixed=obj.get("cp_isFixed").getAsString();
			cpExt=obj.get("cp_extension").getAsString();
			orderId=obj.get("order_id").getAsString();
			orderName=obj.get("order_name").getAsString();
			payNotice=obj.get("pay_notice").getAsString();
			gold=obj.get("gold").getAsString();
			notifyUrl=obj.get("notify_url").getAsString();
			ext=obj.get("ext").getAsString();
			ratio=obj.get("ratio").getAsString();
			unit=obj.get("unit").getAsString();
			// serverNo comes from the JSON key "cp_serverNo" and is separate from cpServerNo,
			// which only loadGameRoleBean sets.
			serverNo=obj.get("cp_serverNo").getAsString();
			// Read last and must be a JSON object, not a string like the other members.
			config=obj.get("config").getAsJsonObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public String toString() {
		// The "------" line splits fields read by parse from those set by loadGameRoleBean.
		return "------------ValroVanPayParams------------\n"
				+ "cpOrderId:" + cpOrderId + "\n" + "cpGoodName:" + cpGoodName + "\n"
				+ "cpAmount:" + cpAmount + "\n" + "roleName:" + roleName + "\n"
				+ "roleLevel:" + roleLevel + "\n" + "cpIsFixed:" + cpIsFixed + "\n"
				+ "cpExt:" + cpExt + "\n" + "orderId:" + orderId + "\n" + "orderName:"
				+ orderName + "\n" + "payNotice:" + payNotice + "\n" + "gold:" + gold
				+ "\n" + "notifyUrl:" + notifyUrl + "\n" + "ext:" + ext + "\n"
				+ "ratio:" + ratio + "\n" + "unit:" + unit + "\n" + "serverNo:"
				+ serverNo +"\n"+"config:"+config+"\n"+"------\n"
				+ "cpServerNo:" + cpServerNo + "\n" + "cpServerName:" + cpServerName
				+ "\n" + "roleId:" + roleId + "\n" + "roleVip:" + roleVip + "\n"
				+ "roleParty:" + roleParty + "\n" + "balance:" + balance + "\n";
		
	}
	
	
}
