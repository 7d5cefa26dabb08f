/*
 * Registers a set of named Sequencer objects as Spring beans so other components can have them
 * injected by name. Each method builds one Sequencer from a name string and an integer, and the
 * annotation gives the bean the same name. Most beans pass 20 as the integer; a few pass 10, 50,
 * 100 or 200. The methods share no state and do not call each other, so the order in which Spring
 * creates them does not matter.
 */
package com.calnotor.starter.config.bean;

import com.calnotor.ocp.common.util.Sequencer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SequencesConfig {
	
	/**
	 * The annotation value is the bean name that injection points use, and it is kept identical to
	 * the string handed to the constructor, so a rename has to change both strings together.
	 */
	@Bean("asynTaskSeq")
	Sequencer getAsynTaskSeq() {
		
		// 20 is the integer most beans in this class use; the ones that differ are called out
		// below.
		return new Sequencer("asynTaskSeq", 20);
	}
	
	@Bean("checkSeq")
	Sequencer getCheckSeq() {
		return new Sequencer("checkSeq", 20);
	}
	
	@Bean("asynTaskLogSeq")
	Sequencer getAsynTaskLogSeq() {
		
		return new Sequencer("asynTaskLogSeq", 20);
	}
	
	@Bean("synContmainSeq")
	Sequencer getSynContmainSeq() {
		
		return new Sequencer("synContmainSeq", 20);
	}
	
	@Bean("synTaxclassSeq")
	Sequencer getSynTaxclassSeq() {
		
		return new Sequencer("synTaxclassSeq", 20);
	}
	
	@Bean("synChannelSeq")
	Sequencer getSynChannelSeq() {
		
		return new Sequencer("synChannelSeq", 20);
	}
	
	@Bean("synManacatSeq")
	Sequencer getSynManacatSeq() {
		
		return new Sequencer("synManacatSeq", 20);
	}
	
	@Bean("synMarketbaseSeq")
	Sequencer getSynMarketbaseSeq() {
		
		return new Sequencer("synMarketbaseSeq", 20);
	}
	
	/**
	 * Passes 10 instead of the usual 20. Apart from voucherBatTemp and cwzzVoucher, this is the
	 * only bean with 10.
	 */
	@Bean("synCompanySeq")
	Sequencer getSynCompanySeq() {
		
		return new Sequencer("synCompanySeq", 10);
	}
	
	/**
	 * Passes 100, five times the common value of 20. The same 100 appears for synCodebrandSeq.
	 */
	@Bean("synManaorgSeq")
	Sequencer getSynManaorgSeq() {
		
		return new Sequencer("synManaorgSeq", 100);
	}
	
	@Bean("contcycSeq")
	Sequencer getContcycSeq() {
		
		return new Sequencer("contcycSeq", 20);
	}
	@Bean("bcontcycSeq")
	Sequencer getBcontcycSeq() {
		
		return new Sequencer("bcontcycSeq", 20);
	}
	@Bean("ordersSeq")
	Sequencer getOrdersSeq() {
		
		return new Sequencer("ordersSeq", 20);
	}
	@Bean("saleRawListSeq")
	Sequencer getSaleRawListSeq() {
		
		return new Sequencer("saleRawListSeq", 20);
	}
	@Bean("salelistSeq")
	Sequencer getSalelistSeq() {
		
		return new Sequencer("salelistSeq", 20);
	}
	
	@Bean("jxcGoodsListSeq")
	Sequencer getJxcGoodsListSeq() {
		
		return new Sequencer("jxcGoodsListSeq", 20);
	}

	@Bean("contbdSeq")
	Sequencer getContbdSeq() {
		
		return new Sequencer("contbdSeq", 20);
	}
	
	/**
	 * Also passes 100, matching synManaorgSeq.
	 */
	@Bean("synCodebrandSeq")
	Sequencer getSynCodebrandSeq() {
		return new Sequencer("synCodebrandSeq", 100);
	}
	
	/**
	 * Passes 200, the largest integer given to any Sequencer in this class.
	 */
	@Bean("synMktmanaframeSeq")
	Sequencer getSynMktmanaframeSeq() {
		return new Sequencer("synMktmanaframeSeq", 200);
	}
	
	/**
	 * Passes 50, the only bean that uses this value.
	 */
	@Bean("synPaymodeSeq")
	Sequencer getSynPaymodeSeq() {
		return new Sequencer("synPaymodeSeq", 50);
	}
	
	/**
	 * The method name drops the "syn" prefix, but lookups go by the annotation value
	 * "synSupplierbaseSeq", not by the method name.
	 */
	@Bean("synSupplierbaseSeq")
	Sequencer getSupplierbaseSeq() {
		return new Sequencer("synSupplierbaseSeq", 20);
	}
	
	/**
	 * As with the bean above, the method name lacks "syn" while the bean name keeps it; injectors
	 * must ask for "synSupplierbasemktSeq".
	 */
	@Bean("synSupplierbasemktSeq")
	Sequencer getSupplierbasemktSeq() {
		return new Sequencer("synSupplierbasemktSeq", 20);
	}

	
	@Bean("dataSynctaskSeq")
	Sequencer getDataSynctaskSeq() {
		return new Sequencer("dataSynctaskSeq", 20);
	}

	
	@Bean("supChargeListSeq")
	Sequencer getSupchargelistSeq() {
		return new Sequencer("supChargeListSeq", 20);
	}
	
	@Bean("supChargelistLogSeq")
	Sequencer getSupchargelistlogSeq() {
		return new Sequencer("supChargelistLogSeq", 20);
	}
	//供应商单据批次流水id
	@Bean("settleBatchTempSeq")
	Sequencer getSettleBatchTempSeq() {
		return new Sequencer("settleBatchTempSeq", 20);
	}
	
	//判断是否扣率
	@Bean("reduceBatchTempSeq")
	Sequencer getReduceBatchTempSeq() {
		return new Sequencer("reduceBatchTempSeq", 20);
	}
	
	@Bean("supRebateListSeq")
	Sequencer getSuprebatelistSeq() {
		return new Sequencer("supRebateListSeq", 20);
	}
	
	@Bean("synShoplistSeq")
	Sequencer getSynShoplistSeq() {
		return new Sequencer("synShoplistSeq", 20);
	}
	
	@Bean("supsetpaySeq")
	Sequencer getSupsetpaySeq() {
		return new Sequencer("supsetpaySeq", 20);
	}

	@Bean("synGoodscatSeq")
	Sequencer getSynGoodscatSeq() {
		return new Sequencer("synGoodscatSeq", 20);
	}
	
	@Bean("synGoodsMframeSeq")
	Sequencer getSynGoodsMframeSeq() {
		return new Sequencer("synGoodsMframeSeq", 20);
	}
	
	/**
	 * The method name repeats the "Seq" suffix, but the registered bean name is "posGoodsSeq". It
	 * is a different bean from "synPosGoodsSeq", defined further down.
	 */
	@Bean("posGoodsSeq")
	Sequencer getPosGoodsSeqSeq() {
		return new Sequencer("posGoodsSeq", 20);
	}
	@Bean("synSaleFphmSeq")
	Sequencer getSynSaleFphmSeq() {
		return new Sequencer("synSaleFphmSeq", 20);
	}

	@Bean("capitalregisSeq")
	Sequencer getCapitalregisSeq() {
		return new Sequencer("capitalregisSeq", 20);
	}
	/**
	 * Names that look alike, such as contcycSeq, contcycdaySeq, contcycspSeq and bcontcycdaySeq,
	 * are separate beans, each backed by its own Sequencer instance.
	 */
	@Bean("contcycdaySeq")
	Sequencer getContcycdaySeq() {
		return new Sequencer("contcycdaySeq", 20);
	}
	
	@Bean("contcycspSeq")
	Sequencer getContcycspSeq() {
		return new Sequencer("contcycspSeq", 20);
	}

	@Bean("bcontcycdaySeq")
	Sequencer getBcontcycdaySeq() {
		return new Sequencer("bcontcycdaySeq", 20);
	}
	
	@Bean("costGoodsSoldAsynSeq")
	Sequencer getCostGoodsSoldAsynSeq() {
		return new Sequencer("costGoodsSoldAsynSeq", 20);
	}
	
	@Bean("salesRevenuesAsynSeq")
	Sequencer getSalesRevenuesAsynSeq() {
		return new Sequencer("salesRevenuesAsynSeq", 20);
	}
	
	/**
	 * This name has no "Seq" suffix, unlike most others, and it passes 10; callers must inject it
	 * as "voucherBatTemp" exactly.
	 */
	@Bean("voucherBatTemp")
	Sequencer getVoucherBatTemp() {
		return new Sequencer("voucherBatTemp", 10);
	}
	/**
	 * Like voucherBatTemp, this bean lacks the "Seq" suffix and passes 10 rather than 20.
	 */
	@Bean("cwzzVoucher")
	Sequencer getCwzzVoucher() {
		return new Sequencer("cwzzVoucher", 10);
	}
	
	@Bean("sysNotificationSeq")
	Sequencer getSysNotificationSeq() {
		return new Sequencer("sysNotificationSeq", 20);
	}
	
	@Bean("sysMaterialLogSeq")
	Sequencer getSysMaterialLogSeq() {
		return new Sequencer("sysMaterialLogSeq", 20);
	}
	
	@Bean("sysEcmmeterLogSeq")
	Sequencer getSysEcmmeterLogSeq() {
		return new Sequencer("sysEcmmeterLogSeq", 20);
	}
	
	@Bean("sysLbSupsettlepayLogSeq")
	Sequencer getSysLbSupsettlepayLogSeq() {
		return new Sequencer("sysLbSupsettlepayLogSeq", 20);
	}
	
	@Bean("synPopSupinfoSeq")
	Sequencer getSynPopSupinfoSeq() {
		return new Sequencer("synPopSupinfoSeq", 20);
	}
	
	@Bean("prcadjustsjSeq")
	Sequencer getPrcadjustsjSeq() {
		return new Sequencer("prcadjustsjSeq", 20);
	}
	
	@Bean("synGoodsStockSeq")
	Sequencer getSynGoodsStockSeq() {
		return new Sequencer("synGoodsStockSeq", 20);
	}

	@Bean("adjustListSeq")
	Sequencer getAdjustListSeq() {
		return new Sequencer("adjustListSeq", 20);
	}
	
	@Bean("lbLeaseBackListSeq")
	Sequencer getLbLeaseBackListSeq() {
		return new Sequencer("lbLeaseBackListSeq", 20);
	}
	
	@Bean("lbClearingListSeq")
	Sequencer getLbClearingListSeq() {
		return new Sequencer("lbClearingListSeq", 20);
	}
	
	@Bean("lbSettlePayLogSeq")
	Sequencer getLbSettlePayLogSeq() {
		return new Sequencer("lbSettlePayLogSeq", 20);
	}
	
	@Bean("planOrgYearListSeq")
	Sequencer getPlanOrgYearListSeq() {
		return new Sequencer("planOrgYearListSeq", 20);
	}
	
	@Bean("planOrgYearMonListSeq")
	Sequencer getPlanOrgYearMonListSeq() {
		return new Sequencer("planOrgYearMonListSeq", 20);
	}
	
	/**
	 * The method is called getSettleAsynTransno, while the bean and constructor name is
	 * "settleAsynTransnoSeq"; only the annotation value matters for lookup.
	 */
	@Bean("settleAsynTransnoSeq")
	Sequencer getSettleAsynTransno() {
		return new Sequencer("settleAsynTransnoSeq", 20);
	}
	
	@Bean("planOrgYearListLogSeq")
	Sequencer getPlanOrgYearListLogSeq() {
		return new Sequencer("planOrgYearListLogSeq", 20);
	}
	
	@Bean("planOrgYearMonListLogSeq")
	Sequencer getPlanOrgYearMonListLogSeq() {
		return new Sequencer("planOrgYearMonListLogSeq", 20);
	}
	
	@Bean("occupancyCycListLogSeq")
	Sequencer getOccupancyCycListLogSeq() {
		return new Sequencer("occupancyCycListLogSeq", 20);
	}
	
	@Bean("supdepositlistSeq")
	Sequencer getSupdepositlistSeq() {
		return new Sequencer("supdepositlistSeq", 20);
	}
	
	@Bean("supdepositlistlogSeq")
	Sequencer getSupdepositlistlogSeq() {
		return new Sequencer("supdepositlistlogSeq", 20);
	}
	
	@Bean("generalapislogSeq")
	Sequencer getGeneralApisLogSeq() {
		return new Sequencer("generalapislogSeq", 20);
	}
	
	/**
	 * The doubled "SeqSeq" in the method name does not reach the bean name, which stays
	 * "esTranSeq".
	 */
	@Bean("esTranSeq")
	Sequencer getEsTranSeqSeq() {
		return new Sequencer("esTranSeq", 20);
	}
	
	@Bean("goodsBatchSeq")
	Sequencer getGoodsBatchSeq() {
		return new Sequencer("goodsBatchSeq", 20);
	}
	
	@Bean("exStockSeq")
	Sequencer getExStockSeq() {
		return new Sequencer("exStockSeq", 20);
	}
	
	@Bean("settleSupBatchSeq")
	Sequencer getSettleSupBatchSeq() {
		return new Sequencer("settleSupBatchSeq", 20);
	}
	
	@Bean("bcheckDateSeq")
	Sequencer getBcheckDateSeq() {
		return new Sequencer("bcheckDateSeq", 20);
	}
	
	@Bean("jxcAdjustSeq")
	Sequencer getJxcAdjustSeq() {
		return new Sequencer("jxcAdjustSeq", 20);
	}
	
	@Bean("jxcGoodsAdjustSeq")
	Sequencer getJxcGoodsAdjustSeq() {
		return new Sequencer("jxcGoodsAdjustSeq", 20);
	}
	
	@Bean("saleGoodsAdjustSeq")
	Sequencer getSaleGoodsAdjustSeq() {
		return new Sequencer("saleGoodsAdjustSeq", 20);
	}
	
	//进销存调价日志序列
	@Bean("jxcAdjustLogSeq")
	Sequencer getJxcAdjustLogSeq() {
		return new Sequencer("jxcAdjustLogSeq", 20);
	}
	
	/**
	 * Bean names are case-sensitive strings. This one is "synBrandbaseSeq" with a lower-case b,
	 * even though the method name capitalises "Base".
	 */
	@Bean("synBrandbaseSeq")
	Sequencer getSynBrandBaseSeq() {
		return new Sequencer("synBrandbaseSeq", 20);
	}
	
	/**
	 * Same casing rule as above: inject by "synBrandbasemktSeq", not by the camel-cased method
	 * name.
	 */
	@Bean("synBrandbasemktSeq")
	Sequencer getSynBrandBaseMktSeq() {
		return new Sequencer("synBrandbasemktSeq", 20);
	}
	
	@Bean("synCounterListSeq")
	Sequencer getSynCounterListSeq() {
		return new Sequencer("synCounterListSeq", 20);
	}
	 
	/**
	 * The registered name is lower-case "synChargebaseSeq", even though the method spells it
	 * "ChargeBase".
	 */
	@Bean("synChargebaseSeq")
	Sequencer getSynChargeBaseSeq() {
		return new Sequencer("synChargebaseSeq", 20);
	}
	
	@Bean("synChargebasemktSeq")
	Sequencer getSynChargeBaseMktSeq() {
		return new Sequencer("synChargebasemktSeq", 20);
	}

	@Bean("synGoodsBaseSeq")
	Sequencer getSynGoodsBaseSeq() {
		return new Sequencer("synGoodsBaseSeq", 20);
	}
	
	@Bean("synGoodsUnitsSeq")
	Sequencer getSynGoodsUnitsSeq() {
		return new Sequencer("synGoodsUnitsSeq", 20);
	}
	
	/**
	 * The method name omits "syn", but the bean is registered and looked up as
	 * "synGoodsSupplySeq".
	 */
	@Bean("synGoodsSupplySeq")
	Sequencer getGoodsSupplySeq() {
		return new Sequencer("synGoodsSupplySeq", 20);
	}
	
	@Bean("synGoodsCounterSeq")
	Sequencer getSynGoodsCounterSeq() {
		return new Sequencer("synGoodsCounterSeq", 20);
	}
	
	/**
	 * This bean is distinct from the earlier "posGoodsSeq" bean, and each has its own Sequencer
	 * instance.
	 */
	@Bean("synPosGoodsSeq")
	Sequencer getSynPosGoodsSeq() {
		return new Sequencer("synPosGoodsSeq", 20);
	}
	
	@Bean("synGoodsPackListSeq")
	Sequencer getSynGoodsPackListSeq() {
		return new Sequencer("synGoodsPackListSeq", 20);
	}
	
	@Bean("gbUptAuditSeq")
	Sequencer getGbUptAuditSeq() {
		return new Sequencer("gbUptAuditSeq", 20);
	}
	
	// 会员基础资料序列
	@Bean("synCustomerInfoSeq")
	Sequencer getSynCustomerInfoSeq() {
		// Uses the common value 20, like most beans in this class; the bean name and constructor
		// name match here too.
		return new Sequencer("synCustomerInfoSeq", 20);
	}
}
