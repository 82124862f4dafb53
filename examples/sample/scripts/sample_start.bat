@echo off
rem Starts $[appname] with the greeting library found by the first-time launcher
set GREETING_HOME=$[greeting_home]
echo Starting $[appname]
java -cp %GREETING_HOME%\greeting.jar;. -Dsample.mode=demo org.example.Sample %1
