package com.prirovo.leprogres;

/** The parents' area behind ParentGatewayFragment's check: the info screen. */
public class ParentGatewayActivity extends InfoActivity {
}
