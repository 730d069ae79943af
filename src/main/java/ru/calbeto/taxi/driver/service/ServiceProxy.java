/*
 * Holds one shared ServiceProxy whose service field stays null until setService attaches a
 * TaxiService, and turns UI-side calls into single calls on that service. Almost every method has
 * one shape: test service for null, make one delegate call, and catch any Exception into
 * ErrorReporter.logError with text naming the action, so Errors still propagate. Getters fall back
 * to null, false or 0 when detached or failing, which callers cannot tell from a real answer.
 * sendBatch, sendText and disconnect skip both the test and the catch, so they need an attached
 * service.
 */
package ru.calbeto.taxi.driver.service;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Vector;

import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.progress.ServiceAction;
import ru.calbeto.taxi.driver.app.AppAplication;
import ru.calbeto.taxi.driver.app.fare.TariffRecord;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.messages2.RegistrationController;
import ru.calbeto.taxi.driver.states.AppState;

/**
 * Singleton access point to the running TaxiService. Calls are ignored while no
 * service is attached; failures are logged instead of being thrown.
 */
public final class ServiceProxy {
	/**
	 * Assigned by setService; null means detached, and each guarded method tests it right before
	 * its one service call.
	 */
	TaxiService service;
	/**
	 * Created lazily by getInstance and shared by every caller that goes through it.
	 */
	static ServiceProxy instance;
	
	/**
	 * Package-private, so code outside this package can only get the proxy from getInstance.
	 */
	ServiceProxy(){		
	}
	
	/**
	 * Synchronized so two threads calling first cannot each build an instance and then attach
	 * services to different proxies.
	 */
	public static final synchronized ServiceProxy getInstance(){
		if (instance==null)
			instance = new ServiceProxy();
		return instance;
	}
	
	/**
	 * Passes all four arguments to loadTableRow unchanged; null comes back when detached, when the
	 * call throws, or when the service itself returns null.
	 */
	public ru.calbeto.taxi.driver.model.Row queryRow(short table, String keyField, int value, boolean force){
		ru.calbeto.taxi.driver.model.Row row = null;
		try{
			if (service!=null)
				row = service.loadTableRow(table, keyField, value, force);
		} catch (Exception ex){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при запросе строки таблицы", ex);
		}
		return row;
	}
	
	/**
	 * The screen is looked up through findUi; a null result does not tell the caller whether the
	 * proxy was detached or the lookup failed.
	 */
	public ru.calbeto.taxi.driver.ui.ListItemBase getViewParams(long screenId){
		ru.calbeto.taxi.driver.ui.ListItemBase screenInfo = null;
		try{
			if (service!=null)
				screenInfo = service.findUi(screenId);
		} catch (Exception ex){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при получении параметров представления", ex);
		}
		return screenInfo;
	}
	
	public void refreshList(int listcode){
		try{
			if (service!=null) 
				service.requestTableLoad(listcode);
		} catch (Exception ex){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при запросе обновления списка", ex);
		}		
	}
	
	/**
	 * The one-argument form calls sendCommand, while the overload with data calls sendAnswer, so
	 * adding data switches the service method used, not just the payload.
	 */
	public void sendCommand(int command){
		try {
			if (service!=null)
				service.sendCommand(command);
		} catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при отправке команды", e);
		}
	}
	
	public void sendCommand(int command, int data){
		try {
			if (service!=null)
				service.sendAnswer(command, data);
		} catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при отправке команды", e);
		}
	}
	
	/**
	 * skipSend is passed straight to sendListPacket along with the message id and the untyped
	 * Vector.
	 */
	public void sendMessage(int mid, Vector v, boolean skipSend){
		try{
			if (service!=null)
				service.sendListPacket(mid, v, skipSend);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при отправке сообщения на сервер", e);
		}
	}
	
	/**
	 * Calls the service with no null check and no catch, so a detached proxy throws
	 * NullPointerException and service exceptions reach the caller.
	 */
	public void sendBatch(long sid, Vector requests){
		service.sendDialogAnswers(sid, requests);
	}
	
	/**
	 * Shorthand for registerListener with false as the second flag.
	 */
	public void addListener(Handler listener){
		registerListener(listener, false);
	}
	
	/**
	 * all is forwarded unchanged as removeHandler's second argument.
	 */
	public void removeListener(Handler listener, boolean all){
		try{
			if (service!=null)
				service.removeHandler(listener, all);
		} catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при разрегистрации слушателя", e);
		}
	}

	/**
	 * Same sendText call as sendDeveloperMessage; the two differ only in the logged error text.
	 */
	public void sendServerMessage(String msg){
		try{
			if (service!=null)
				service.sendText(msg);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при отправке сообщения на сервер", e);
		}
	}
	
	public void sendWithCode(String msg, int code){
		try{
			if (service!=null)
				service.sendOrderState(msg, code);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err_scc", e);
		}
	}
	
	public void sendNamedData(String name, String data){
		try{
			if (service!=null)
				service.sendPairValue(name, data);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err_ndt", e);
		}
	}
	
	/**
	 * The logged message embeds all three arguments so a failed broadcast can be traced to its
	 * page and packet type.
	 */
	public void broadcast(String appPage, String packetType, String body){
		try{
			if (service!=null)
				service.sendBroadcastEvent(appPage, packetType, body);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при отправке широковещательного сообщения: "+appPage+", "+packetType+", "+body, e);
		}
	}
	
	/**
	 * Unlike the other guarded methods, a detached call is not silent: it posts a Message2 with
	 * code 9 and the localized not-started text through MessageSender.
	 */
	public void sendPacket(String strDestination, ru.calbeto.taxi.driver.util.CommandData dataObj, ru.calbeto.taxi.driver.util.CommandData propertiesObj){
		try{
			if (service!=null)
				service.sendAuctionAnswer(strDestination, dataObj, propertiesObj);
			else{
				// The text comes from the application context, so a failure fetching it is caught
				// and logged like a send failure.
				ru.calbeto.event.Message2 msg = new ru.calbeto.event.Message2(9,
						AppAplication.getAppContext().getString(R.string.error__service_not_started));
				MessageSender.send(msg);
			}
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err_spp", e);
		}
	}
	
	public void sendMms(ArrayList requests){
		try{
			if (service!=null)
				service.sendMms(requests);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при отправке MMS", e);
		}
	}
	
	public void startOnlineCheck(){
		try{
			if (service!=null)
				service.startOnlineCheck();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при запросе онлайн-чека", e);
		}
	}
	
	/**
	 * Message2 objects go to sendEvent; the Packet overload below goes to onPacket instead.
	 */
	public void sendHandlerMessage(ru.calbeto.event.Message2 msg){
		try{
			if (service!=null)
				service.sendEvent(msg);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при отправке сообщения (HandlerMessage)", e);
		}
	}
	
	/**
	 * A packet handed in the place of a message (the order journal's CompositePacket) goes to the
	 * server.
	 */
	public void sendHandlerMessage(ru.calbeto.packet2.Packet packet){
		// Takes the same onPacket path as setMainState; only the logged text differs.
		try{
			if (service!=null)
				service.onPacket(packet);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при отправке пакета на сервер", e);
		}
	}
	
	/**
	 * A state packet is routed exactly like sendHandlerMessage(Packet), through onPacket.
	 */
	public void setMainState(ru.calbeto.packet2.Packet state){
		try{
			if (service!=null)
				service.onPacket(state);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при изменении главного окна состояния", e);
		}
	}
	
	/**
	 * Passing null detaches: guarded calls then do nothing and getters return their defaults,
	 * while sendBatch, sendText and disconnect throw NullPointerException.
	 */
	public void setService(TaxiService scService){
		this.service = scService;
	}
	
	/**
	 * Both addListItem and showAdditionalWindow call onGroup, so they differ only in the error
	 * text logged.
	 */
	public void addListItem(ru.calbeto.taxi.driver.ui.OptionsGroup itemPrm){
		try{
			if (service!=null)
				service.onGroup(itemPrm);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err_och_if", e);
		}
	}
	
	public void showAdditionalWindow(ru.calbeto.taxi.driver.ui.OptionsGroup windowInfo){
		try{
			if (service!=null)
				service.onGroup(windowInfo);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при отображении доп. окна", e);
		}
	}
	
	public void requestTableData(short id, int idField, boolean force){
		try{
			if (service!=null)
				service.loadTable(id, idField, force);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при запросе таблицы", e);
		}
	}
	
	public void createPhoto(boolean areaPhoto){
		try{
			if (service!=null)
				service.onPhotoTaken(areaPhoto);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при создании фото", e);
		}
	}
	
	/**
	 * Uses sendStringsPacket; sendSelectiveCommandAlt takes the same arguments but calls
	 * sendStringsRequest, and both log the same error text.
	 */
	public void sendSelectiveCommand(String[] screenIds, int clientScreenId, int commandCode){
		try{
			if (service!=null)
				service.sendStringsPacket(screenIds, clientScreenId, commandCode);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при отправке селективной команды", e);
		}
	}
	
	public void completeOrder(){
		try{
			if (service!=null)
				service.resetOrder();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при завершении заказа", e);
		}
	}
	
	public void requestList(int type){
		try{
			if (service!=null)
				service.sendTextCommand(type);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err req list", e);
		}
	}
	
	/**
	 * The flag named removeListener is passed as addHandler's second argument; addListener always
	 * passes false here.
	 */
	public void registerListener(Handler h, boolean removeListener){
		try{
			if (service!=null)
				service.addHandler(h, removeListener);
		} catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при регистрации слушателя", e);
		}
	}

	public void sendDeveloperMessage(String msg){
		try{
			if (service!=null)
				service.sendText(msg);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при отправке сообщения разработчикам", e);
		}
	}
	
	public void sendSelectiveCommandAlt(String[] screenIds, int clientScreenId, int commandCode){
		try{
			if (service!=null)
				service.sendStringsRequest(screenIds, clientScreenId, commandCode);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при отправке селективной команды", e);
		}
	}
	
	public void closeWindow(ru.calbeto.taxi.driver.ui.OptionsGroup windowInfo){
		try{
			if (service!=null)
				service.removeDialog(windowInfo);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при закрытии окна", e);
		}
	}
	
	public void setAlarm(boolean send){
		try{
			if (service!=null)
				service.setAlarmAsync(send);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при отправке сигнала \"Тревога\"", e);
		}		
	}
	
	/**
	 * Starts order tracking; resumeFromClientStop is its counterpart and calls stopOrderTracking.
	 */
	public void stopWithClient(){
		try{
			if (service!=null)
				service.startOrderTracking();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при переходе в состояние 'Остановка с клиентом'", e);
		}		
	}
	
	/**
	 * Unguarded like sendBatch: needs an attached service, and exceptions from sendText are not
	 * caught here.
	 */
	public void sendText(String data){
		service.sendText(data);
	}
	
	public void resumeFromClientStop(){
		try{
			if (service!=null)
				service.stopOrderTracking();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при переходе из состояния 'Остановка с клиентом'", e);
		}		
	}	
	
	/**
	 * Calls refreshMainUi and logs failures under the same text as setMainState.
	 */
	public void updateMainState(){
		try{
			if (service!=null)
				service.refreshMainUi();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при изменении главного окна состояния", e);
		}
	}
	
	public void resetSignalController(){
		try{
			if (service!=null)
				service.reinitSignals();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при сбросе контроллера сигналов", e);
		}
	}
	
	/**
	 * Answers with isWorkingModel; false also comes back when detached or when the check throws.
	 */
	public boolean isAlarmAvailable(){
		try{
			if (service!=null)
				return service.isWorkingModel();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при проверке возможности отправить сигнал \"Тревога\"", e);
		}	
		return false;	
	}	
	
	/**
	 * Reports isAlarmOn. It is false when detached or failing, so false does not mean no
	 * alarm was sent.
	 */
	public boolean isAlarmSent(){
		try{
			if (service!=null)
				return service.isAlarmOn();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при проверке состояния отправки сигнала \"Тревога\"", e);
		}	
		return false;	
	}	
	
	/**
	 * Returns the service's getServerState value. 0 also comes back when detached or on
	 * failure, so a result of 0 is ambiguous.
	 */
	public int getCurrentDistrict(){
		try{
			if (service!=null)
				return service.getServerState();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при получении текущего района", e);
		}	
		return 0;
	}	
	
	public void minimizeApp(){
		try{
			if (service!=null)
				service.goHome();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при сворачивании приложения", e);
		}
	}
	
	public void initAppParams(){
		try{
			if (service!=null)
				service.loadServersConfig();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err init app params", e);
		}
	}
	
	public void requestDi(){
		try{
			if (service!=null)
				service.sendStatusRequest();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err req di", e);
		}
	}
	
	/**
	 * Returns the service's getTaximeterState record, or null when detached or failing.
	 */
	public TariffRecord getTvvInfo(){
		try{
			if (service!=null)
				return service.getTaximeterState();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err get tvv", e);
		}
		return null;
	}
	
	public void showSdv(){
		try{
			if (service!=null)
				service.resendUiState();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err_sh_sdv", e);
		}
	}
	
	/**
	 * Returns the service's model, or null when detached or failing.
	 */
	public AppState getControlStats(){
		try{
			if (service!=null){
				return service.getModel();
			}
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err_gcs", e);
		}
		return null;
	}
	
	/**
	 * Returns the service's RegistrationController, or null when detached or failing.
	 */
	public RegistrationController getServiceResult(){
		try{
			if (service!=null)
				return service.getRegistrationController();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err_sr_gc", e);
		}
		return null;
	}
	
	/**
	 * Delegates to beginRequestSession. getGrcCache reads the matching getRequestSession.
	 */
	public void clearIrcCache(){
		try{
			if (service!=null)
				service.beginRequestSession();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err_irc_c", e);
		}
	}
	
	/**
	 * Null when detached or failing, so callers cannot tell a missing session from an unreachable
	 * service.
	 */
	public ServiceAction getGrcCache(){
		try{
			if (service!=null)
				return service.getRequestSession();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err_grc_c", e);
		}
		return null;
	}
	
	public void resetPendingOrders(){
		try{
			if (service!=null)
				service.sendSecondaryRequest();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err_rpo_c", e);
		}
	}
	
	/**
	 * Delegates to beginSecondarySession. getGrcData reads the matching getSecondarySession.
	 */
	public void cancelRequest(){
		try{
			if (service!=null)
				service.beginSecondarySession();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err_irc", e);
		}
	}
	
	/**
	 * Reads getSecondarySession; null when detached or failing, as with getGrcCache.
	 */
	public ServiceAction getGrcData(){
		try{
			if (service!=null)
				return service.getSecondarySession();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err_grc", e);
		}
		return null;
	}

	public void reloadPendingOrders(){
		try{
			if (service!=null)
				service.sendSessionRequest();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err_rpo", e);
		}
	}
	
	public void refreshFareState(){
		try{
			if (service!=null)
				service.sendSessionCloseRequest();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err_rfs", e);
		}
	}
	
	public void clearAppCache(){
		try{
			if (service!=null)
				service.clearActiveQuestionUi();
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("err_cac", e);
		}		
	}
	
	/**
	 * Redraws the service notification: the alarm icon while the alarm is on, else the normal one.
	 */
	public void updateNotification(){
		// isAlarmOn is read inside the try, so its failure is logged too; alarm on passes 1 to
		// setNotificationState, off passes 0.
		try{
			if (service!=null)
				service.setNotificationState(service.isAlarmOn() ? 1 : 0);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при обновлении уведомления", e);
		}
	}
	
	/**
	 * Asks the server about the order's route.
	 */
	public void requestOrderInfo(String orderId){
		try{
			if (service!=null)
				service.requestOrderInfo(orderId);
		}catch(Exception e){
			ru.calbeto.taxi.driver.util.ErrorReporter.logError("Ошибка при запросе информации о заказе", e);
		}
	}
	
	/**
	 * Unguarded: a detached proxy throws NullPointerException, and exceptions from
	 * disconnectFromServer reach the caller.
	 */
	public void disconnect(){
		service.disconnectFromServer();
	}
}
