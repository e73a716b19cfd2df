package com.fentazo.auctions.event;

public class ConditionReportRequestSuccessEvent {}
