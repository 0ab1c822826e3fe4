// Placeholder for the OM SDK service script that com.naver.gfpsdk injects into ad markup
// (OmidManager); the OM SDK is a stand-in here (stubs/java/com/iab/omid), so this script measures nothing.
window.omidStandIn = true;
