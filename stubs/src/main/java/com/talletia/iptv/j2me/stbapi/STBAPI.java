// Stand-in for the set-top-box API (recharge and points). The points balance is the system
// property stb.points; every recharge answers RechargeResult, unpaid unless a test sets it.
package com.talletia.iptv.j2me.stbapi;

public class STBAPI
{
	public static final int SUCCESS = 0;
	public static final int UNPAID = 1;
	public static final int WRONG_PASSWORD = 0x238f;

	/** The result every recharge answers with. Only tests change it. */
	public static int RechargeResult = UNPAID;

	/** "1" keeps the typed password after a success. */
	public static String gRemberPwd = "0";

	public static class SysConfig
	{
		public static String Fee100 = "100";
		public static String Fee200 = "200";
		public static String Fee500 = "500";
		public static String Fee1000 = "1000";
	}

	public static Point QueryPoint()
	{
		return new Point(Integer.getInteger("stb.points", 0));
	}

	public static Account Recharge(String feeCode, int zero, String reason, String password)
	{
		return answer(RechargeResult);
	}

	public static Account RechargeUsePoint(String feeCode, int zero, String reason, String password, int pointCost)
	{
		if (QueryPoint().getPoint() < pointCost)
			return new Account(UNPAID, "积分不足，充值失败");

		return answer(RechargeResult);
	}

	private static Account answer(int result)
	{
		if (result == SUCCESS)
			return new Account(result, "充值成功，金额");
		if (result == WRONG_PASSWORD)
			return new Account(result, "密码错误");

		return new Account(result, "未付款，充值失败");
	}
}
