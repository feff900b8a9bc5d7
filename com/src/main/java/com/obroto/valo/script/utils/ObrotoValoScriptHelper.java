package com.obroto.valo.script.utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.rating.EDRStatusEnum;
import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.script.Script;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers of the rating scripts.
 */
public final class ObrotoValoScriptHelper {

	private static final Logger log = LoggerFactory.getLogger(ObrotoValoScriptHelper.class);

	private ObrotoValoScriptHelper() {
	}

	/**
	 * Throws a BusinessException unless CONTEXT_ENTITY is a wallet operation with an EDR.
	 */
	public static void validateContextParams(Map<String, Object> methodContext) throws BusinessException {
		Object entity = methodContext.get(Script.CONTEXT_ENTITY);
		if (!(entity instanceof WalletOperation) || ((WalletOperation) entity).getEdr() == null) {
			throw new BusinessException("Le contexte doit porter une opération (CONTEXT_ENTITY) avec son EDR");
		}
	}

	/**
	 * The EDR of the context's wallet operation gets status REJECTED and the error's message as
	 * reject reason. Never throws: without such an EDR, the error is only logged.
	 */
	public static void rejectEdr(Exception e, Map<String, Object> methodContext) {
		log.warn("Rejet de l'EDR : {}", String.valueOf(e));
		Object entity = methodContext.get(Script.CONTEXT_ENTITY);
		if (entity instanceof WalletOperation && ((WalletOperation) entity).getEdr() != null) {
			EDR edr = ((WalletOperation) entity).getEdr();
			edr.setStatus(EDRStatusEnum.REJECTED);
			edr.setRejectReason(e.getMessage());
		}
	}

	/**
	 * The delivery point whose code (the PRM id) is the EDR's access code, or null.
	 */
	public static PointOfDeliveryElec getByEdr(EDR edr) {
		PointOfDeliveryElecService pointOfDeliveryService = (PointOfDeliveryElecService) EjbUtils
				.getServiceInterface("PointOfDeliveryElecService");
		return pointOfDeliveryService.findByCode(edr.getAccessCode());
	}

	/**
	 * The same operation when firstWo, else a new unsaved operation carrying its code, EDR, charge
	 * instance, subscription, quantity, tax percent and dates.
	 */
	public static WalletOperation prepareTheNewWalletOperation(WalletOperation walletOperation, boolean firstWo) {
		if (firstWo) {
			return walletOperation;
		}
		WalletOperation wo = new WalletOperation();
		wo.setCode(walletOperation.getCode());
		wo.setEdr(walletOperation.getEdr());
		wo.setChargeInstance(walletOperation.getChargeInstance());
		wo.setSubscription(walletOperation.getSubscription());
		wo.setQuantity(walletOperation.getQuantity());
		wo.setTaxPercent(walletOperation.getTaxPercent());
		wo.setStartDate(walletOperation.getStartDate());
		wo.setEndDate(walletOperation.getEndDate());
		return wo;
	}

	/**
	 * Sets the unit prices (the unit price with tax, when null, is the unit price plus its tax) and
	 * the amounts from the operation's quantity, which must be set: amount without tax = quantity x
	 * unit price, tax = amount without tax x tax percent / 100 (no tax percent counts as 0), amount
	 * with tax = their sum. Nothing is rounded: the scripts round the unit price. Example: 31 x 1.00
	 * gives 31.00, with 20 % tax 6.20 and 37.20.
	 */
	public static void calculateAmounts(WalletOperation wo, BigDecimal unitPrice, BigDecimal unitPriceWithTax) {
		BigDecimal taxRate = (wo.getTaxPercent() == null ? BigDecimal.ZERO : wo.getTaxPercent()).movePointLeft(2);
		BigDecimal amountWithoutTax = wo.getQuantity().multiply(unitPrice);
		BigDecimal amountTax = amountWithoutTax.multiply(taxRate);
		wo.setUnitAmountWithoutTax(unitPrice);
		wo.setUnitAmountWithTax(unitPriceWithTax != null ? unitPriceWithTax : unitPrice.add(unitPrice.multiply(taxRate)));
		wo.setAmountWithoutTax(amountWithoutTax);
		wo.setAmountTax(amountTax);
		wo.setAmountWithTax(amountWithoutTax.add(amountTax));
	}

	/**
	 * Whether the year of the interval's start is a leap year.
	 */
	public static boolean isLeapYear(Interval interval) {
		return interval.getStart().year().isLeap();
	}

	/**
	 * The days common to the period and to the row's validity (its columns valoConfig.getDateFrom()
	 * to valoConfig.getDateTo(), both days included, a null value open), as an interval from the
	 * first to the last common day at midnight; null when they have no day in common.
	 */
	public static Interval calculateOverlappingInterval(PeriodDto period, Map<String, Object> line,
			ValoConfigDto valoConfig) {
		LocalDate start = LocalDate.fromDateFields(period.getStartDate());
		LocalDate end = LocalDate.fromDateFields(period.getEndDate());
		Date validFrom = (Date) line.get(valoConfig.getDateFrom());
		Date validTo = (Date) line.get(valoConfig.getDateTo());
		if (validFrom != null && LocalDate.fromDateFields(validFrom).isAfter(start)) {
			start = LocalDate.fromDateFields(validFrom);
		}
		if (validTo != null && LocalDate.fromDateFields(validTo).isBefore(end)) {
			end = LocalDate.fromDateFields(validTo);
		}
		return end.isBefore(start) ? null : new Interval(start.toDateTimeAtStartOfDay(), end.toDateTimeAtStartOfDay());
	}
}
