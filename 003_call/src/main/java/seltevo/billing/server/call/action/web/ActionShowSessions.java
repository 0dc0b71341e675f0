/*
 * Shows the sessions of one login of the current contract for a period, either as XML for a page
 * or as a downloadable report. The file parameter picks the mode: "0" fills the sessions and
 * logins elements, and any other value fills a table element, adds report parameters and runs an
 * XSL transform of the whole DOM straight into the response. In both modes sessions are added only
 * for a login that belongs to cid, and the count returned by addSums becomes the page's record
 * count.
 */
package seltevo.billing.server.call.action.web;

import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.XSLManager;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.call.bean.LoginManager;
import seltevo.billing.server.call.bean.ReportUtils;
import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.util.MonthPeriod;

import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

import ru.seltevo.common.model.Page;
import ru.seltevo.common.util.FileDownload;

public class ActionShowSessions extends ActionBase
{
    public void doAction() throws SQLException, BGException {
        String file = getParameter("file", "0");

        MonthPeriod per = getPeriodByYearsAndDays();
        ReportUtils lu = getReportUtils();
        Page page = getPage();
        // Page size comes from the module setting show.sessions.on.page, or 25 when it is unset.
        page.setPageSize(moduleSetup.getInt("show.sessions.on.page", 25));

        int unit = getIntParameter("unit", 1);
        Element unitEl = createElement(rootNode, "unit");
        unitEl.setAttribute("unit", String.valueOf(unit));
        lu.setUnit(unit);

        Login login = LoginManager.getLoginManager(module, con, mid).getLoginByID(getIntParameter("login", -1));

		// A login from another contract is dropped, so only the contract's own sessions can be
		// listed; with no valid login the elements stay without rows.
		if (login != null && login.getCid() != cid)
			login = null;

        if (file.equals("0")) {
            Element sessions = createElement(rootNode, "sessions");

            Element logins = createElement(rootNode, "logins");
            getLoginManager().loginsList(logins, cid);

				String filter = getFilter(sessions);

            if (login != null) {
                List<Integer> lids = Collections.singletonList(login.getId());

                logins.setAttribute("id", String.valueOf(login.getId()));
						// addSums returns the record count used for paging; addSessions then adds
						// one page of rows, with the flag true here and false in the file branch.
						int col = lu.addSums(sessions, lids, per, filter);
						lu.addSessions(sessions, lids, per, true, page, " * ", filter);
                page.setRecordCount( col );
                setPageAttribute(sessions, page);
            }
        } else {
            Element table = createElement(rootNode, "table");
            Element data = createElement(table, "data");

            Element logins = createElement(rootNode, "logins");
            getLoginManager().loginsList(logins, cid);

				String filter = getFilter(data);

            List<Integer> lids = new ArrayList<Integer>();

            if (login != null) {
                lids.add(login.getId());
                logins.setAttribute("id", String.valueOf(login.getId()));
						int col = lu.addSums(data, lids, per, filter);
						lu.addSessions(data, lids, per, false, page, " * ", filter);
                page.setRecordCount(col);
                setPageAttribute(table, page);
            }

				addReportParams(per, lu, lids, table);

            Contract contract = new ContractManager(con).getContractByID(cid);
            Calendar date = TimeUtils.parseCalendar(per.getDate1(), "dd.MM.yyyy");

            // Calendar.MONTH counts from 0, hence the +1: a period starting 01.03 of year Y for a
            // contract titled T gives T_sessions_Y_3 before transliteration.
            String fileName = FileDownload.transliterationFileName(
                    (contract != null ? contract.getTitle()+"_" : "") + "sessions_"+date.get(Calendar.YEAR)+"_"+
                    (date.get(Calendar.MONTH)+1), request);
            request.setAttribute("contentType", "binary");
            String xsl;
            String ext;
            String output = getParameter("output", "");
            // output=csv selects the CSV stylesheet and content type, and any other value gives
            // HTML; stylesheet names built from the module are used when the settings are absent.
            if (output != null && output.equals("csv")) {
		xsl = moduleSetup.get("xslt.1.csv", module+"_login_sessions_csv.xsl");
		ext = ".csv";
                response.setContentType("application/csv");
            } else {
		xsl = moduleSetup.get("xslt.1", module+"_login_sessions.xsl");
		ext = ".html";
                response.setContentType("text/html");
            }

            try {
		ZipOutputStream z = null;
		OutputStream out;
                // With zip=1 the report goes into an archive holding one entry named like the
                // unzipped file, and the zip content type replaces the one set above.
                if("1".equals(getParameter("zip","0"))) {
                    response.setContentType("application/zip");
                    response.setHeader("Content-disposition", "filename="+fileName+ext+".zip");
                    z = new ZipOutputStream(response.getOutputStream());
                    z.putNextEntry(new ZipEntry(fileName+ext));
		    out = z;
                } else {
                    response.setHeader("Content-disposition", "filename="+fileName+ext);
		    out = response.getOutputStream();
		}
                XSLManager.getInstance().transform(new DOMSource(rootNode.getOwnerDocument()), xsl, new StreamResult(out), null, "cp1251");
                // The entry and the archive are finished before the stream is closed, so the zip
                // is complete when the response ends.
                if(z!=null) {
                   z.closeEntry();
                   z.flush();
                   z.close();
		}
                out.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Hook for an extra SQL condition on the sessions query. It returns null here and is
	 * protected, so a subclass can supply one, for example one built like getVoice_VoipFilter's.
	 */
	protected String getFilter( Element sessions )
	{
		return null;
	}

	/**
	 * Builds an SQL fragment from request parameters and records them as attributes for the
	 * stylesheet. For example, direct=2 with nofree present gives " AND type=2 AND session_cost!=0
	 * ". A direct of 0 or below adds no condition but is still written, and nofree is marked
	 * whenever it is present, whatever its value.
	 */
	protected String getVoice_VoipFilter( Element sessions )
	{
		StringBuffer result = new StringBuffer();

		int direct = getIntParameter("direct", -1);
		if (direct > 0)
			result.append(" AND type=").append(direct);
		sessions.setAttribute("direct", String.valueOf(direct));

		String nofree = getParameter("nofree");
		if (nofree != null)
		{
			result.append(" AND session_cost!=0 ");
			sessions.setAttribute("nofree", "1");
		}

		return result.toString();
	}
}
