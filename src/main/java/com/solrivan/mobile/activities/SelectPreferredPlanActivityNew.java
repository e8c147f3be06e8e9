package com.solrivan.mobile.activities;

/**
 * The plan screen opened after verification and from PopRenewSub: the same screen as
 * ChangePlanReg (same layout, same plan shape), so it is built once, there.
 */
public class SelectPreferredPlanActivityNew extends ChangePlanReg {
}
