/*
 * Builds an XML report of one module's authorization errors, finished sessions or open sessions,
 * with a contract summary and paging data. doAction reads request parameters and fills a contract
 * element from the contract tables. It then picks a monthly log table from the window start and
 * runs one paged query chosen by mode, writing rows under table/data. Error rows are formatted
 * here, while session rows are passed to the subclass's addData. Module settings can replace the
 * built-in error texts.
 */
package seltevo.billing.server.call.action.base;

import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.ActionConType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.model.Page;

@ActionConType(2)
public abstract class ActionGetLogAndError extends ActionBase {
	// ошибки авторизации
	private final static String[] errorMessages = new String[] {
		"", // 0
		"Неверный пин-код карты", // 1
		"Неверный пароль логина", // 2
		"Тарифные планы не найдены", // 3
		"Ошибка баланса", // 4
		"Превышен лимит сессий", // 5
		"NAS не найден", // 6
		"Не найден код услуги", // 7
		"Карта просрочена", // 8
		"Карта заблокирована", // 9
		"Карта активирована на баланс", // 10
		"Цена не найдена", // 11
		"Ошибка сохранения соединения", // 12
		"Тип звонка не определен", // 13
		"Логин и карта не найдены", // 14
		"Нет денег на звонок", // 15
		"Звонок не тарифицируется", // 16
		"Невозможно активировать карту на этом NASе", // 17
		"REALM запрещен", // 18
		"Услуга запрещена", // 19
		"", // 20
		"Превышен лимит сессий", // 21
		"Запрещен вход на данный телефон", // 22
		"Запрещен вход в это время", // 23
		"Превышен лимит услуги", // 24
		"Превышен лимит наработки", // 25
		"Доступ заблокирован", // 26
		"Запрещен вход с данного телефона", // 27
		"", // 28
		"", // 29
		"", // 30
		"Ошибка установки расчетного периода", // 31
		"Префикс запрещен", // 32
		"Договор не активен", // 33
		"NAS запрещен", // 34
		"Истек срок жизни карточного договора", // 35
		"Запрет авторизации", // 36
		"", // 37
		"", // 38
		"", // 39
		"Направление не найдено", // 40
	};
	/**
	 * Protected and overwritten on every doAction call from the units parameter, defaulting to b.
	 */
	protected String units = "b";

	public void doAction() throws SQLException, BGException {
		Page page = getPage();

		String contractTitle = "???";
		// -1 means the parameter was not given; the lid and cid filters apply only when positive,
		// while mid only has to be zero or more.
		int lid = getIntParameter("lid", -1);
		int cid = getIntParameter("cid", -1);
		int mid = getIntParameter("mid", -1);
		// from and to are hour offsets from now, unless they are positive and a date is given; see
		// the window calculation below.
		int from = getIntParameter("from", 1);
		int to = getIntParameter("to", 1);
		String mode = getParameter("mode");
		units = getParameter("units", "b");
		Date paramDate = getDateParameter("date", "dd.MM.yyyy HH:mm", null);
		boolean onlyLogin = (getIntParameter("only_login", 0) == 1);

		// Nothing is written unless a mode is given and mid is at least zero; an unknown mode
		// still produces the contract element and an empty table.
		if (mode != null && mid >= 0) {
			// ошибки авторизации
			// this request's copy: the texts configured for one module reach no other request
			String[] errorMessages = ActionGetLogAndError.errorMessages.clone();
			for (int i = 0; i < errorMessages.length; i++) {
				try {
					// A setting error.message.code.N overrides entry N; if reading it throws, the
					// built-in text stays.
					errorMessages[i] = moduleSetup.get("error.message.code." + i, errorMessages[i]);
				} catch (Exception e) {
					// значение по умолчанию уже .. лежит
				}
			}

			Map<Integer, String> errorMessageMap = new HashMap<>();
			// Indexed settings under the same prefix, kept by code so that codes beyond the array
			// still get text.
			for (Map.Entry<Integer, ParameterMap> e : moduleSetup.subIndexed("error.message.code.").entrySet())
				errorMessageMap.put(e.getKey(), e.getValue().get("", ""));

			Element contract = createElement(rootNode, "contract");

			if (cid > 0) {
				String sql;
				PreparedStatement ps;
				ResultSet rs;

				// If no contract row matches, the contract element is left without attributes.
				sql = "SELECT title, comment, closesumma, mode FROM contract WHERE id=?";
				ps = conSlave.prepareStatement(sql);
				ps.setInt(1, cid);
				rs = ps.executeQuery();
				while (rs.next()) {
					contractTitle = rs.getString(1);
					contract.setAttribute("title", contractTitle);
					contract.setAttribute("comment", rs.getString(2));
					contract.setAttribute("limit", rs.getString(3));
					contract.setAttribute("mode", rs.getString(4));
				}
				rs.close();
				ps.close();

				// Takes only the most recent yy/mm row and computes summa1 + summa2 - summa3 -
				// summa4 there; with no row, no balance attribute is set.
				sql = "SELECT summa1 + summa2 - summa3 - summa4 FROM contract_balance WHERE cid=? ORDER BY yy DESC, mm DESC LIMIT 1";
				ps = conSlave.prepareStatement(sql);
				ps.setInt(1, cid);
				rs = ps.executeQuery();
				while (rs.next()) {
					contract.setAttribute("balance", String.valueOf(rs.getFloat(1)));
				}
				rs.close();
				ps.close();
			}

			Element table = createElement(rootNode, "table");
			Element data = createElement(table, "data");
			Calendar date = new GregorianCalendar();

			Timestamp timestampFrom = null;
			// Window start is the given date itself when from is positive and a date is given;
			// otherwise it is now shifted by from hours, so from=-24 gives 24 hours ago. The
			// defaults (from=1, no date) give one hour ahead.
			Calendar dateFrom = (Calendar)date.clone();
			if (from > 0 && paramDate != null)
				dateFrom.setTime(paramDate);
			else
				dateFrom.add(Calendar.HOUR_OF_DAY, from);
			timestampFrom = new Timestamp(dateFrom.getTime().getTime());

			Timestamp timestampTo = null;
			{
				// Window end is the given date plus one day when to is positive, otherwise now
				// plus to hours; so a date with from=to=1 covers exactly one day from that moment.
				Calendar dateTo = (Calendar)date.clone();
				if (to > 0 && paramDate != null) {
					dateTo.setTime(paramDate);
					dateTo.add(Calendar.DAY_OF_MONTH, 1);
				} else
					dateTo.add(Calendar.HOUR_OF_DAY, to);
				timestampTo = new Timestamp(dateTo.getTime().getTime());
			}

			// The month of the window start picks the yyyyMM table suffix, so a window crossing a
			// month boundary reads only the starting month's table.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
			String dateStr = format.format(dateFrom.getTime());

			int index = 1;
			String nasFilter = "";
			String nas = getParameter("nas", "");

			// фильтр подставляется в SQL, поэтому принимается только список id через запятую
			if (nas.length() > 0 && nas.matches("\\s*\\d+(\\s*,\\s*\\d+)*\\s*"))
				nasFilter = " AND nas_id IN ( " + nas + " ) ";

			String table_name = null;
			String nasTableName = "nas_" + mid;

			if ("error".equals(mode)) {
				// For example, mid 3 gives log_error_3_ followed by the start month; if that table
				// is missing, data stays empty but paging is still written.
				table_name = "log_error_" + mid + "_" + dateStr;

				if (ServerUtils.tableExists(con, table_name)) {
					StringBuilder query = new StringBuilder(300);

					query.append("SELECT SQL_CALC_FOUND_ROWS t1.*, t2.title, t2.comment, nas.identifier FROM ");
					query.append(table_name);
					query.append(" AS t1 LEFT JOIN contract AS t2 ON t1.cid=t2.id ");
					query.append(" LEFT JOIN ");
					query.append(nasTableName);
					query.append(" AS nas ON t1.nas_id=nas.id ");
					query.append(" WHERE dt>? AND dt<? ");
					query.append(nasFilter);

					// Errors logged with lid 0 still show when filtering by a login; only_login=1
					// drops them.
					if (lid > 0)
						query.append(" AND (lid=? OR lid=0) ");
					if (onlyLogin)
						query.append(" AND lid!=0");
					query.append(" ORDER BY dt desc LIMIT ?, ?");

					PreparedStatement ps = conSlave.prepareStatement(query.toString(), Statement.RETURN_GENERATED_KEYS);
					// Placeholders are bound in the order they appear in the query: both times,
					// then the optional lid, then offset and page size.
					index = 1;
					ps.setTimestamp(index++, timestampFrom);
					ps.setTimestamp(index++, timestampTo);
					if (lid > 0)
						ps.setInt(index++, lid);
					ps.setInt(index++, page.getPageFirstRecordNumber());
					ps.setInt(index++, page.getPageSize());

					ResultSet rs = ps.executeQuery();
					// Runs on the same conSlave connection straight after the query, since the
					// SQL_CALC_FOUND_ROWS count belongs to that connection's last select.
					page.processFoundRows(conSlave);
					while (rs.next()) {
						Element element = createElement(data, "row");

						element.setAttribute("f0", rs.getString("log_rec_id"));
						element.setAttribute("f1", rs.getString("cid"));
						Timestamp timestamp = rs.getTimestamp("dt");
						element.setAttribute("f2", TimeUtils.formatFullDate(timestamp));
						// "-" when no contract.
						String title = rs.getInt("cid") == 0 ? "-" : rs.getString("t2.title");
						element.setAttribute("f3", title);
						element.setAttribute("f4", rs.getString("t2.comment"));
						element.setAttribute("f5", rs.getString("login"));
						element.setAttribute("f6", rs.getString("nas.identifier"));

						Integer errorCode = rs.getInt("error_code");

						StringBuffer buf = new StringBuffer();
						buf.append('[');
						// Codes under 10 are padded to two digits, so code 7 becomes [07] followed
						// by text entry 7.
						if (errorCode < 10)
							buf.append('0');
						buf.append(errorCode);
						buf.append("] ");
						// Array texts cover codes 0 to 40 with module overrides already applied;
						// higher codes fall back to the configured map, or to an empty string.
						if (errorCode < errorMessages.length)
							buf.append(errorMessages[errorCode]);
						else
							buf.append(errorMessageMap.getOrDefault(errorCode, ""));

						element.setAttribute("f7", buf.toString());
					}
					ps.close();
				}
			} else if ("logs".equals(mode)) {
				table_name = "log_session_" + mid + "_" + dateStr;

				if (ServerUtils.tableExists(con, table_name)) {
					// Only values above zero switch these filters on; absent parameters read as
					// -1.
					boolean noZeroCost = getIntParameter("no_zero_cost", -1) > 0;
					boolean noZeroTime = getIntParameter("no_zero_time", -1) > 0;

					String timeCostFilter = "";

					if (noZeroCost)
						timeCostFilter += " AND session_cost!=0 ";

					if (noZeroTime)
						timeCostFilter += " AND session_time!=0 ";

					index = 1;
					String sql;
					if (lid > 0) {
						sql = "SELECT SQL_CALC_FOUND_ROWS * FROM " + table_name + " AS t1, contract AS t2, user_login_"
								+ mid + " AS t3 " //
								+ "WHERE lid=? AND session_start>? AND session_start<? " //
								+ "AND t1.lid=t3.id AND t3.cid=t2.id " + nasFilter + timeCostFilter
								+ "ORDER BY session_start LIMIT ?, ?";
					} else {
						sql = "SELECT SQL_CALC_FOUND_ROWS * FROM " + table_name + " AS t1, contract AS t2, user_login_"
								+ mid + " AS t3 " //
								+ "WHERE  session_start>? AND session_start<? " //
								+ "AND t1.lid=t3.id AND t3.cid=t2.id " + nasFilter + timeCostFilter
								+ "ORDER BY session_start LIMIT ?, ?";
					}
					PreparedStatement ps = conSlave.prepareStatement(sql);
					// Here lid is bound first because lid=? comes before the time conditions in
					// this WHERE clause.
					if (lid > 0)
						ps.setInt(index++, lid);
					ps.setTimestamp(index++, timestampFrom);
					ps.setTimestamp(index++, timestampTo);
					ps.setInt(index++, page.getPageFirstRecordNumber());
					ps.setInt(index++, page.getPageSize());

					ResultSet rs = ps.executeQuery();
					page.processFoundRows(conSlave);
					addData(rs, data);
					ps.close();
				}
			} else if ("active".equals(mode)) {
				// Open sessions are the status=0 rows of the start month's session table, with no
				// time-window condition.
				table_name = "log_session_" + mid + "_" + dateStr;

				if (ServerUtils.tableExists(con, table_name)) {
					index = 1;

					String sql;
					if (lid > 0)
						sql = "SELECT SQL_CALC_FOUND_ROWS * FROM " + table_name + " as t1, contract as t2, user_login_"
								+ mid + " as t3 " + "WHERE  lid=? and t1.lid=t3.id and t3.cid=t2.id " + nasFilter
								+ "and t1.status=0 order by session_start limit ?, ?";
					else
						sql = "SELECT SQL_CALC_FOUND_ROWS * FROM " + table_name + " as t1, contract as t2, user_login_"
								+ mid + " as t3 " + "WHERE  t1.lid=t3.id and t3.cid=t2.id and t1.status=0 " + nasFilter
								+ "ORDER BY session_start LIMIT ?, ?";

					PreparedStatement ps = conSlave.prepareStatement(sql);
					if (lid > 0)
						ps.setInt(index++, lid);
					ps.setInt(index++, page.getPageFirstRecordNumber());
					ps.setInt(index++, page.getPageSize());

					ResultSet rs = ps.executeQuery();
					page.processFoundRows(conSlave);
					addData(rs, data);
					rs.close();
					ps.close();
				}
			}

			setPageAttribute(table, page);

			// nasList=1 adds the module's NAS list next to the table.
			if (getIntParameter("nasList", -1) == 1)
				addNASList(rootNode, mid);
			ServerUtils.prepareElementToSerialize(rootNode);
		}
	}

	/**
	 * Turns session rows into child elements of data; it receives a freshly executed result set,
	 * and the caller closes the statement afterwards.
	 */
	protected abstract void addData(ResultSet resultSet, Element data) throws SQLException;
}
