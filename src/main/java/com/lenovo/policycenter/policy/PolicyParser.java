/*
 * Turns policy content into stored switch values and built expressions. parseSwitchData reads a
 * DOM string of function-switch vars and writes each integer to SwitchTable. startParse pulls a
 * fixed sequence of sections from a stream into exp4j expressions held by a PolicyExecution, and
 * its var sections also feed parseSwitchConfig. parseWhiteList gives each module element of a
 * whitelist stream to a command chosen by tag name. Root version attributes land in static fields
 * shared by every instance, and each parse overwrites them; most errors are logged and swallowed
 * rather than thrown.
 */
package com.lenovo.policycenter.policy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.lenovo.policycenter.db.SwitchTable;
import com.lenovo.policycenter.utils.PolicyLog;
import com.lenovo.policycenter.utils.StringUtils;
import com.zenderen.utils.log.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PolicyParser {
    public static final String POLICY_ID_MAINUI_CONFIG = "safecenter_mainui";
    public static final String POLICY_ID_MAINUI_MESSAGE_CONFIG = "safecenter_message";

    public static final String POLICY_ID_MAINUI_CONFIG_NAME = "mainui-policy.xml";
    public static final String POLICY_ID_MAINUI_MESSAGE_CONFIG_NAME = "mainui-message.xml";

    public static final String POLICY_ID_STANDBY_WHITELIST = "safecenter_policy_whitelist";

    public static final String POLICY_ID_SAFECENTER_POWER = "safecenter_power_policy";
    public static final String POLICY_ID_ZUI_THERMAL_LIMIT = "zui_thermal_limit_policy";
    public static final String POLICY_ID_ZUI_THERMAL_LIMIT_CONFIG_NAME = "zui_thermal_limit.conf";

    public static final String POLICY_ID_NIGHT_DOZE_CONFIG = "safecenter_nightdoze_config";
    public static final String POLICY_ID_NIGHT_DOZE_CONFIG_NAME = "zui_ndoze_config.xml";
    public static final String POLICY_ID_BSP_THERMAL_ENGINE_CONFIG = "lenovo_thermal_engine_config";
    public static final String POLICY_ID_BSP_THERMAL_ENGINE_CONFIG_NAME = "bsp_thermal_engine.conf";

    private static String TAG = PolicyParser.class.getSimpleName();
    public static final String POLICY_CHANNEL_ID="";

    /**
     * Static, so one value is shared by all instances; it is null when the root element has no
     * version attribute.
     */
    public static String mPolicyVersion="0";
    public static String mWhitelistVersion="0";

    private Context mContext=null;

    public PolicyParser(Context context){
        mContext=context;
    }

    /**
     * Expects a root whose first function-switch descendant holds var elements, each keyed by its
     * name attribute with an integer as text. For example, a var named autorun_enabled with text "
     * 1 " is trimmed and stored as 1, while text "on" fails parseInt and only that var is skipped.
     */
    public void parseSwitchData(String xmlInfo){
        try{
            LogUtil.d(TAG,"parseSwitchData: "+xmlInfo);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document doc=null;
            try{
                DocumentBuilder dombuilder = factory.newDocumentBuilder();  //得到一个DOM解析器
                InputStream iStream = new ByteArrayInputStream(xmlInfo.getBytes());  //得到xml文件输入流
                doc = dombuilder.parse(iStream);    //获得文档的DOM树对象

            } catch (ParserConfigurationException e) {
                PolicyLog.e(e);
            } catch (SAXException e) {
                PolicyLog.e(e);
            } catch (IOException e) {
                PolicyLog.e(e);
            }

            // If parsing threw above, doc is still null here and this call throws; the outer catch
            // logs it, so a malformed string leaves every stored switch unchanged.
            Element engine = doc.getDocumentElement();
            String version=engine.getAttribute("version");
            LogUtil.d(TAG,"engine version : "+version);

            // getElementsByTagName searches all descendants, not only direct children, and only
            // the first match is used below.
            NodeList listSwitch=engine.getElementsByTagName("function-switch");
            if(listSwitch==null || listSwitch.getLength() ==0){
                LogUtil.e(TAG,"Error in parse XML content!");
                return;
            }

            Element switchEle=(Element)listSwitch.item(0);  //function-switch
            version=switchEle.getAttribute("version");
            LogUtil.d(TAG,"function-switch version : "+version);
            NodeList listVar=switchEle.getElementsByTagName("var");
            if(listVar==null || listVar.getLength()==0){
                LogUtil.e(TAG,"Error in parse XML content!");
                return;
            }
            for(int i=0;i<listVar.getLength();i++){
                Element ele=(Element)listVar.item(i);
                String key=ele.getAttribute("name");
                String value=ele.getTextContent();
                LogUtil.d(TAG,"cloud key: "+key+", value: "+value);
                int type;
                try{
                    type=Integer.parseInt(value.trim());
                }catch (NumberFormatException e){
                    PolicyLog.e(e);
                    continue;
                }
                SwitchTable.updateCloudValue(mContext,key,type);
            }
        }catch (Exception e){
            PolicyLog.e(e);
        }
    }

    /**
     * Only the names autorun_enabled and accelerate_enabled, in any letter case, are written, and
     * only when the value is a plain integer such as "0" or "1"; a value like "a+1" fails parseInt
     * and is dropped with no log.
     */
    public void parseSwitchConfig(String name,String value){
        try {
            if("autorun_enabled".equalsIgnoreCase(name) ||
                    "accelerate_enabled".equalsIgnoreCase(name)){
                int type= Integer.parseInt(value);
                SwitchTable.updateCloudValue(mContext,name,type);
            }
        }catch (NumberFormatException e){

        }catch (Exception e){
            PolicyLog.e(e);
        }
    }

    /**
     * The stream must hold a root element followed by these six sections in this exact order. Each
     * nextTag moves from the previous section's end tag to the next start tag, and require in the
     * helpers throws on any other name; the catch logs it and every later section stays unparsed.
     * The stream is closed in all cases, and only a failure in close reaches the caller.
     */
    public void startParse(InputStream in,PolicyExecution execution) throws  IOException{
       try{
           XmlPullParser parser = Xml.newPullParser();
           parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
           parser.setInput(in, null);
           parser.nextTag();
           mPolicyVersion=parser.getAttributeValue(null,"version");
           execution.setVersion(mPolicyVersion);

           parser.nextTag();
           parseVar("avatar",parser,execution.mAvatarExp,execution);
           parser.nextTag();
           parseVar("local",parser,execution.mLocalExp,execution);
           parser.nextTag();
           parsePolicy("protect",parser, execution.mProtectExp,execution);
           parser.nextTag();
           parsePolicy("forceStop",parser, execution.mForceStopExp,execution);
           parser.nextTag();
           parsePolicy("system",parser, execution.mSystemExp,execution);
           parser.nextTag();
           parsePolicy("power_base",parser, execution.mPowerBaseExp,execution);

       } catch(Exception e){
           PolicyLog.e(e);
       } finally{
           in.close();
       }
    }

    /**
     * Reads each var child into the map keyed by its name attribute, so a repeated name replaces
     * the earlier expression. The method ends on the section's end tag, which the following
     * nextTag in startParse relies on.
     */
    private void parseVar(String tag,XmlPullParser parser,
                          HashMap<String,PolicyExpression> map,
                          PolicyExecution execution) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, tag);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("var")) {
                String varName = parser.getAttributeValue(null,"name");

                // Only a var whose first child event is text gets an expression; an empty var
                // returns its end tag here and is skipped.
                int eventType=parser.next() ;
                if(eventType== XmlPullParser.TEXT) { //获取exp 内容
                    String expTxt =parser.getText();
                    parser.nextTag();  // skip end tag
                    try {
                        PolicyLog.d(TAG,"parseVar: "+varName+", "+expTxt);
                        ExpressionBuilder eb=new ExpressionBuilder(expTxt);

                        execution.setBuilderVar(eb);

                        // LocalOperator's operators and the execution's functions are registered
                        // before build. A build failure, such as an unknown name in the text, is
                        // logged and skips only this var.
                        Expression exp = eb.operator(LocalOperator.operators)
                                .functions(execution.getFunctions())
                                .build();

                        PolicyExpression expression = new PolicyExpression();
                        expression.mExpression = exp;
                        expression.mExpText=expTxt;
                        map.put(varName, expression);
                        // addVar runs only after a successful build, so a var that failed is
                        // neither in the map nor registered.
                        execution.addVar(varName);

                        // For the two known switch names the text is also tried as an integer. For
                        // example, autorun_enabled with text "1" builds the constant expression 1
                        // and also writes 1 to SwitchTable.
                        parseSwitchConfig(varName,expTxt);

                        PolicyLog.d(TAG,varName+", "+expTxt+", "+exp);
                    } catch (Exception e) {
                        PolicyLog.e(e);

                    }
                }
            }
        }
    }

    /**
     * Walks the section the same way as parseVar, but appends results in document order, so
     * repeated names are all kept; each entry also carries the name and op attributes.
     */
    private void parsePolicy(String tag,XmlPullParser parser,
                             ArrayList<PolicyExpression> list,
                             PolicyExecution execution) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, tag);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("policy")) {
                String enable = parser.getAttributeValue(null,"enable");
                String policyName = parser.getAttributeValue(null,"name");
                String op = parser.getAttributeValue(null,"op");
                // Only an enable attribute matching "false" disables a policy; a disabled policy
                // is still read past but never built or added.
                boolean disable=StringUtils.equals(enable,"false");

                int eventType=parser.next() ;
                if(eventType== XmlPullParser.TEXT) { //获取exp 内容
                    String expTxt =parser.getText();
                    parser.nextTag();  // skip end tag

                    PolicyLog.d(TAG,"parsePolicy: "+policyName+", "+expTxt);

                    if(!disable) {
                        try {
                            ExpressionBuilder eb = new ExpressionBuilder(expTxt);
                            execution.setBuilderVar(eb);
                            Expression exp = eb.operator(LocalOperator.operators)
                                    .functions(execution.getFunctions())
                                    .build();
                            PolicyExpression expression = new PolicyExpression();
                            expression.mName=policyName;
                            expression.mExpression = exp;
                            expression.mExpText=expTxt;
                            expression.mOp=op;
                            list.add(expression);

                            PolicyLog.d(TAG,policyName+", "+expTxt+", "+exp);
                        } catch (Exception e) {
                            PolicyLog.e(e);

                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the root's version, then walks its child elements and gives each to the command that
     * ParserCommandFactory returns for its name. Each command must consume input through its
     * element's end tag so that nextTag below lands on the next module.
     */
    public void parseWhiteList(InputStream in){
        try{
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            LogUtil.d(TAG,"begin event "+parser.getEventType());
            LogUtil.d(TAG,"parser.getName() "+parser.getName());
            parser.nextTag();
            mWhitelistVersion=parser.getAttributeValue(null,"version");
            LogUtil.d(TAG,"parseWhiteList version "+mWhitelistVersion);
            parser.nextTag();
            while(true)
            {
                // getName is null or empty once the parser sits on a text or document-end event,
                // which ends the walk.
                if(TextUtils.isEmpty(parser.getName())){
                    break;
                }
                LogUtil.d(TAG,"now event "+parser.getEventType());
                if(parser.getEventType()==XmlPullParser.START_TAG)
                {
                    try{
                        // A failure inside one module, including a tag with no command, is logged
                        // here and does not stop the walk.
                        AbstractParserCommand parserCommand = ParserCommandFactory.getParserCommandByTag(mContext,parser.getName());
                        if (parserCommand == null) {
                            throw new XmlPullParserException(parser.getName()+" module not exist");
                        } else {
                            LogUtil.d(TAG, "start parse for module " + parser.getName());
                            parserCommand.parseList(parser.getName(), parser);
                        }
                    }catch(Exception e){
                        LogUtil.d(TAG,"first exception ");
                        PolicyLog.e(e);
                    }
                    parser.nextTag();
                }
                else{
                    LogUtil.d(TAG,"excption parse "+parser.getName());
                    if(parser.next()==XmlPullParser.END_DOCUMENT)
                    {
                        LogUtil.d(TAG,"END_DOCUMENT ");
                        break;
                    }else{
                        parser.nextTag();
                    }

                }

            }
        } catch(Exception e){
            LogUtil.d(TAG,"se exception ");
            PolicyLog.e(e);
        }
    }
}
