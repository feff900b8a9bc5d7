package com.obroto.valo.script.utils;

import java.util.List;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.WalletOperation;

/**
 * Hooks of a rating script that extends ObrotoValoScript.
 */
public interface IObrotoValo {

	/**
	 * Turns one rate line into a wallet operation. Called by the script's own execute, once per line
	 * of VALO_RESULT, with firstWo true for the first line only.
	 */
	WalletOperation produceWalletOperation(ValoDto lineToRate, WalletOperation walletOperation, boolean firstWo)
			throws BusinessException;

	/**
	 * Called by ObrotoValoScript.execute with the rate lines it found and the same context. What it
	 * returns, null included, is put in the context as VALO_RESULT. A BusinessException leaves execute.
	 */
	List<ValoDto> applyMoreSpeceficFilters(List<ValoDto> linestoRate, Map<String, Object> methodContext)
			throws BusinessException;
}
